package com.allanor.kuaidi.utils.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import rx.functions.Action0;
import rx.functions.Action1;

@RunWith(KuaidiTestRunner.class)
public class DownLoadMangerTest {

    private final byte[] apk = new byte[100000];
    private HttpServer server;
    private String url;
    private final List<Float> progress = new ArrayList<>();
    private Throwable error;
    private boolean completed;

    @Before
    public void serveApk() throws IOException {
        new Random(7).nextBytes(apk);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/kuaidi.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, apk.length);
                OutputStream out = exchange.getResponseBody();
                out.write(apk);
                out.close();
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/kuaidi.apk";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void anApkWithTheGivenMd5IsHandedToTheInstaller() throws Exception {
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        download(md5.toUpperCase());

        assertTrue(completed);
        assertNull(error);
        assertEquals(1f, progress.get(progress.size() - 1), 0f);
        Intent install = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void anApkWithAnotherMd5IsRejectedAndNotInstalled() throws Exception {
        download("0123456789abcdef0123456789abcdef");

        assertFalse(completed);
        assertEquals("安装包校验失败", error.getMessage());
        assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private void download(String apkMD5) throws InterruptedException {
        DownLoadManger.downLoadAndInstallApk(url, apkMD5).subscribe(new Action1<Float>() {
            @Override
            public void call(Float percent) {
                progress.add(percent);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                error = throwable;
            }
        }, new Action0() {
            @Override
            public void call() {
                completed = true;
            }
        });
        for (int i = 0; i < 500 && !completed && error == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
