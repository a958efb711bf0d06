package com.allanor.kuaidi.service;

import static org.junit.Assert.assertEquals;

import com.allanor.kuaidi.KuaidiTestRunner;
import com.allanor.kuaidi.entity.ExpressInfo;

import net.tsz.afinal.FinalDb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(KuaidiTestRunner.class)
public class DBMgrTest {

    private DBMgr dbMgr;

    @Before
    public void setUp() throws Exception {
        FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
        db.save(record("1001", "signed", "2016-01-01 10:00:00"));
        db.save(record("1002", "派送中", "2016-02-01 10:00:00"));
        db.save(record("1003", "已签收", "2016-03-01 10:00:00"));
        db.save(record("1004", "", "2016-04-01 10:00:00"));
        db.save(record("1005", "签收", "2016-01-15 10:00:00"));
        db.save(record("1006", null, "2016-02-15 10:00:00"));
        dbMgr = DBMgr.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void signedRecordsNewestFirst() {
        assertEquals(Arrays.asList("1003", "1005", "1001"), numbers(dbMgr.findExpressInfoSigned()));
    }

    @Test
    public void unsignedRecordsAreAllOthersNewestFirst() {
        assertEquals(Arrays.asList("1004", "1006", "1002"), numbers(dbMgr.findExpressInfoUnSigned()));
    }

    private static ExpressInfo record(String no, String status, String time) {
        ExpressInfo info = new ExpressInfo();
        info.setExpressNo(no);
        info.setExpressCode("sto");
        info.setStatus(status);
        info.setTime(time);
        return info;
    }

    private static List<String> numbers(List<ExpressInfo> infos) {
        List<String> numbers = new ArrayList<>();
        for (ExpressInfo info : infos) {
            numbers.add(info.getExpressNo());
        }
        return numbers;
    }
}
