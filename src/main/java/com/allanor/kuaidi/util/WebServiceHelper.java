/*
 * Wraps ksoap2 calls to a SOAP 1.1 web service through one shared instance whose timeout each
 * getInstance call resets, and appends request, result and exception text to a log file on
 * external storage. getPart sends the request text as a single "Request" property and returns the
 * response as a string; saveLog works independently of it.
 */
package com.allanor.kuaidi.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceHelper {

	private static WebServiceHelper webServiceHelper;

	// 超时时间，毫秒
	private int timeOut;

	/**
	 * Every call without a timeout resets the shared instance to 10 * 1000 = 10000 ms, even if
	 * another caller set a different value earlier.
	 */
	public static WebServiceHelper getInstance() {
		if (webServiceHelper == null) {
			webServiceHelper = new WebServiceHelper();
		}
		webServiceHelper.setTimeOut(10 * 1000);
		return webServiceHelper;
	}

	public static WebServiceHelper getInstance(int timeOut) {
		if (webServiceHelper == null) {
			webServiceHelper = new WebServiceHelper();
		}
		webServiceHelper.setTimeOut(timeOut);
		return webServiceHelper;
	}

	/**
	 * Network or SOAP faults from call or getResponse propagate to the caller, and the context
	 * argument is not used; dotNet = true selects ksoap2's encoding for .NET-style services.
	 */
	public String getPart(Context context, String targetNameSpace,String Method, String WSDL, String soapAction,StringBuffer request) throws Exception {
		String str = "";
		SoapObject soapObject = new SoapObject(targetNameSpace, Method);
		soapObject.addProperty("Request",request.toString());
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
		envelope.bodyOut = soapObject;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soapObject);
		HttpTransportSE ht = new HttpTransportSE(WSDL, timeOut);
		ht.debug = true;
		ht.call(soapAction, envelope);
		str = envelope.getResponse().toString();
		
		return str;
	}
	
	/**
	 * Creates the weikuaidi folder and log.txt if absent, then appends a timestamped block with
	 * the request, result and exception text; write failures close the writers and are otherwise
	 * ignored.
	 */
	public void saveLog(String request, String result, Exception e) {
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
				"/weikuaidi");
		if (!file.exists()) {
			file.mkdirs();
		}
		File dir = new File(file.getAbsolutePath() + "/log.txt");
		if (!dir.exists()) {
			try {
				dir.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		FileWriter fw = null;
		BufferedWriter bw = null;
		try {
			SimpleDateFormat tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String datetime = tempDate.format(new java.util.Date()).toString();
			fw = new FileWriter(file.getAbsolutePath() + "/log.txt", true);
			bw = new BufferedWriter(fw);
			String myreadline = datetime + "\n" + "request:" + request + "\nresult:" + result + "\nexception:" + e.toString();
			bw.write(myreadline + "\n");
			bw.newLine();
			bw.flush();
			bw.close();
			fw.close();
		} catch(IOException e1) {
			try {
				if (bw != null) {
					bw.close();
				}
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e2) {
			}
		}
	}

	public int getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
}
