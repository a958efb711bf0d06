package com.allanor.kuaidi.service;

import android.content.Context;

import com.allanor.kuaidi.activity.BaseApplication;
import com.allanor.kuaidi.entity.AddressInfo;
import com.allanor.kuaidi.entity.ExpressInfo;
import com.allanor.kuaidi.entity.ExpressWuliu;

import net.tsz.afinal.FinalDb;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Queries on the local records kept in the application's FinalDb: the express numbers the user
 * has looked up, their latest traces and the address history. A record counts as signed when its
 * status is "signed", "签收" or "已签收"; every other record, one without a status included, is
 * unsigned.
 */
public class DBMgr {

    private static final String SIGNED_WHERE = "status IN (?,?,?)";
    private static final String UNSIGNED_WHERE = "status IS NULL OR status NOT IN (?,?,?)";
    private static final String[] SIGNED = {"signed", "签收", "已签收"};

    private static DBMgr dbMgr;

    private final FinalDb db;

    private DBMgr(Context context) {
        db = FinalDb.create(context);
    }

    public static synchronized DBMgr getInstance(Context context) {
        if (dbMgr == null || dbMgr.db != FinalDb.create(context)) {
            dbMgr = new DBMgr(context);
        }
        return dbMgr;
    }

    public static DBMgr getInstance() {
        return getInstance(BaseApplication.getInstance());
    }

    /** The record of this number and brand, or null. */
    public ExpressInfo findExpressInfo(String expressNo, String expressCode) {
        List<ExpressInfo> list = db.findAllByWhere(ExpressInfo.class, "expressNo=? AND expressCode=?",
                expressNo, expressCode);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The latest trace stored for this number and brand, or null. */
    public ExpressWuliu findExpressWuliu(String expressNo, String expressCode) {
        List<ExpressWuliu> list = db.findAllByWhere(ExpressWuliu.class, "expressNo=? AND expressCode=?",
                expressNo, expressCode);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Signed records, newest first. */
    public List<ExpressInfo> findExpressInfoSigned() {
        return newestFirst(db.findAllByWhere(ExpressInfo.class, SIGNED_WHERE, SIGNED));
    }

    /** Records not signed yet, newest first. */
    public List<ExpressInfo> findExpressInfoUnSigned() {
        return newestFirst(db.findAllByWhere(ExpressInfo.class, UNSIGNED_WHERE, SIGNED));
    }

    /**
     * With true the records saved under a user, with false those saved without one (looked up
     * while logged out, so not on the server yet).
     */
    public List<ExpressInfo> findExpressListForUserID(boolean withUser) {
        if (withUser) {
            return db.findAllByWhere(ExpressInfo.class, "userId IS NOT NULL AND userId<>''");
        }
        return db.findAllByWhere(ExpressInfo.class, "userId IS NULL OR userId=''");
    }

    public void deleteExpressInfo(String expressNo, String expressCode) {
        db.deleteByWhere(ExpressInfo.class, "expressNo=? AND expressCode=?", expressNo, expressCode);
    }

    /** Saved addresses with this city and detail. */
    public List<AddressInfo> findAddressInfo(String city, String detail) {
        return db.findAllByWhere(AddressInfo.class, "city=? AND detail=?", city, detail);
    }

    /** Sorts by time ("yyyy-MM-dd HH:mm:ss"), latest first; a record without a time goes last. */
    private static List<ExpressInfo> newestFirst(List<ExpressInfo> list) {
        Collections.sort(list, new Comparator<ExpressInfo>() {
            @Override
            public int compare(ExpressInfo a, ExpressInfo b) {
                return time(b).compareTo(time(a));
            }
        });
        return list;
    }

    private static String time(ExpressInfo info) {
        return info.getTime() == null ? "" : info.getTime();
    }
}
