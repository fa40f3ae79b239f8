/*
 * Tests how LFScaleManager files weight readings for logged-in uid 1. accessWeight archives a
 * reading into TB_Weight for the family member whose recorded weights it is near. It keeps the
 * reading in TB_Lf_rawWeight when nobody is near or automatic archiving is off. saveOneWeightToRaw
 * and saveOneWeightToTb drop a repeat within eight seconds, and saveWeightRawTbToTb moves a kept
 * reading to a chosen member. The unarchived list, its count and its deletes all work per uid.
 * Each test builds its own members with member and reads tables through rows.
 */
package com.pelmenex.device_module.device_setting.ble_scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.pelmenex.ble_module.pelmenex.bean.LFWeightData;
import com.pelmenex.data_link.weight.archive.DataSet;
import com.pelmenex.device_module.common.sql.weight.TB_Lf_rawWeight;
import com.pelmenex.device_module.common.sql.weight.TB_Weight;
import com.pelmenex.device_module.common.sql.weight.TB_WeightUser;
import com.pelmenex.device_module.common.utils.ContextUtil;
import com.pelmenex.device_module.common.utils.JsonUtils;
import com.pelmenex.device_module.device_setting.wifi_scale.eventbus.EventbusFinish;
import com.pelmenex.lib_common.date.DateUtil;
import com.peng.ppscalelibrary.BleManager.Model.BleDeviceModel;
import com.peng.ppscalelibrary.BleManager.Model.LFPeopleGeneral;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The logged-in user is uid 1. */
@RunWith(RobolectricTestRunner.class)
public class WeightArchiveTest {
    /**
     * Every reading comes from this one scale, so readings differ only in weight, time and
     * impedance.
     */
    private static final String         MAC     = "AA:01";
    private static final BleDeviceModel SCALE   = new BleDeviceModel(MAC, "Scale");
    private final LFScaleManager        manager = LFScaleManager.getInstance();
    /**
     * Types of the EventbusFinish events received while this test instance is registered with
     * EventBus.
     */
    private final List<Integer>         posted  = new ArrayList<>();

    /**
     * Runs before each test and stores uid 1 under ContextUtil.KEY_LUID. saveWeightTb, which takes
     * no uid, files its row under this uid.
     */
    @Before
    public void logIn() {
        PreferenceManager.getDefaultSharedPreferences(ContextUtil.app).edit().putLong(ContextUtil.KEY_LUID, 1).apply();
    }

    @Subscribe
    public void onFinish(EventbusFinish event) {
        posted.add(event.type);
    }

    @Test
    public void aBroadcastReadingIsArchivedToTheNearestMember() {
        // Member 1 has weights 60 and 61, and member 2 has 80. Both readings below, 79.6 and 80.2,
        // lie far nearer 80, so both must go to uid 2.
        member(1, "", 60, 61);
        member(2, "1990-05-01", 80);
        // Registered only around the two accessWeight calls, so posted holds just the events those
        // calls send.
        EventBus.getDefault().register(this);
        manager.accessWeight(1, reading(79.6, "2026-12-01 08:00:00", 500));
        manager.accessWeight(1, reading(80.2, "2026-12-01 09:00:00", 0));
        EventBus.getDefault().unregister(this);

        // dataId holds the reading's time in Unix seconds, and height=180 checks that the member's
        // 180 cm is stored with the row.
        TB_Weight withImpedance = rows(TB_Weight.class, "uid=? and dataId=? and height=180", "2", "" + seconds("2026-12-01 08:00:00")).get(0);
        // Impedance 500 lets body fat and BMR be worked out. The 09:00 reading has impedance 0, so
        // its body fat stays at 0.
        assertEquals(79.6f, withImpedance.getWeight(), 0);
        assertEquals(500, withImpedance.getBodyImpedance());
        assertTrue(withImpedance.getHtBodyfatPercentage() > 0);
        assertTrue(withImpedance.getHtBMR() > 0);
        TB_Weight withoutImpedance = rows(TB_Weight.class, "uid=? and dataId=?", "2", "" + seconds("2026-12-01 09:00:00")).get(0);
        assertEquals(0, withoutImpedance.getHtBodyfatPercentage(), 0);
        // Both readings were archived, so none is left in the raw table, and each one posted a
        // single event of type 3.
        assertTrue(rows(TB_Lf_rawWeight.class).isEmpty());
        assertEquals(List.of(3, 3), posted);
    }

    @Test
    public void aReadingNobodyIsNearOrWithArchivingOffStaysUnarchived() {
        // Member 2's only weight is 80, so the 70 kg reading is 10 kg away and counts as nobody
        // near; it stays raw.
        member(2, "1990-05-01", 80);
        manager.accessWeight(1, reading(70, "2026-12-01 08:00:00", 500));
        // With automaticArchive false, even the 80 kg reading, which matches member 2 exactly,
        // stays in the raw table.
        PreferenceManager.getDefaultSharedPreferences(ContextUtil.app).edit()
                .putString("com.kunekt.healthy.Wifi_Scale_Setting_Action", "{\"automaticArchive\":false,\"unitSwitch\":2}")
                .apply();
        manager.accessWeight(1, reading(80, "2026-12-01 09:00:00", 500));

        // Both readings are raw for uid 1. The one TB_Weight row is member 2's history row written
        // by member, so nothing was archived.
        assertEquals(2, rows(TB_Lf_rawWeight.class, "uid=1").size());
        assertEquals(1, rows(TB_Weight.class).size());
    }

    @Test
    public void withNoFamilyMemberNothingIsStored() {
        // With no TB_WeightUser rows, neither a normal reading nor an empty LFPeopleGeneral is
        // stored anywhere, not even as raw.
        manager.accessWeight(1, reading(70, "2026-12-01 08:00:00", 500));
        manager.accessWeight(1, new LFPeopleGeneral(), SCALE, 2);
        assertTrue(rows(TB_Lf_rawWeight.class).isEmpty());
        assertTrue(rows(TB_Weight.class).isEmpty());
    }

    @Test
    public void scaleReadingsInJinAndLbAreArchivedInKg() {
        member(1, "1985-01-01", 60);
        member(2, "1990-05-01", 66.5);
        LFPeopleGeneral general = new LFPeopleGeneral();
        general.setImpedance(500);
        general.lfBodyfatPercentage = 21.5;
        general.lfWeightKg = 130;
        manager.accessWeight(1, general, SCALE, 3);
        general.lfWeightKg = 150;
        manager.accessWeight(1, general, SCALE, 1);
        general.lfWeightKg = 200;
        manager.accessWeight(1, general, SCALE, 1);

        // 130 jin is 130 / 2 = 65.0 kg, nearest 66.5, so it goes to uid 2 with its body fat of
        // 21.5 kept. 150 lb is about 68.04 kg and also goes to uid 2. 200 lb is about 90.72 kg,
        // far from both members, so it stays raw under uid 1.
        TB_Weight jin = rows(TB_Weight.class, "uid=2 and sWeight='65.0'").get(0);
        assertEquals(21.5, jin.getHtBodyfatPercentage(), 0);
        assertEquals(1, rows(TB_Weight.class, "uid=2 and sWeight='68.04'").size());
        assertEquals(90.72f, rows(TB_Lf_rawWeight.class, "uid=1").get(0).getWeight(), 0);
    }

    @Test
    public void theSameReadingWithinEightSecondsIsStoredOnce() {
        // Raw readings: 08:00:07 comes 7 s after the first and is dropped, while 08:00:08 comes 8
        // s after and is kept, giving 2 rows. Archived readings: 07:59:53 comes 7 s before and is
        // dropped, while 07:59:52 comes 8 s before and is kept, also giving 2 rows.
        manager.saveOneWeightToRaw(1, reading(70, "2026-12-01 08:00:00", 500));
        manager.saveOneWeightToRaw(1, reading(70, "2026-12-01 08:00:07", 500));
        manager.saveOneWeightToRaw(1, reading(70, "2026-12-01 08:00:08", 500));
        manager.saveOneWeightToTb(2, reading(70, "2026-12-01 08:00:00", 500), new DataSet());
        manager.saveOneWeightToTb(2, reading(70, "2026-12-01 07:59:53", 500), new DataSet());
        manager.saveOneWeightToTb(2, reading(70, "2026-12-01 07:59:52", 500), new DataSet());
        assertEquals(2, rows(TB_Lf_rawWeight.class).size());
        assertEquals(2, rows(TB_Weight.class).size());

        LFPeopleGeneral general = new LFPeopleGeneral();
        general.lfWeightKg = 71;
        // A second identical saveWeightTb call under uid 1 adds no row, and neither does the
        // repeated raw save for uid 3.
        manager.saveWeightTb(general, SCALE);
        manager.saveWeightTb(general, SCALE);
        manager.saveOneWeightToRaw(3, general, SCALE);
        manager.saveOneWeightToRaw(3, general, SCALE);
        assertEquals(1, rows(TB_Weight.class, "uid=1 and sWeight='71.0'").size());
        assertEquals(1, rows(TB_Lf_rawWeight.class, "uid=3").size());
    }

    @Test
    public void anUnarchivedReadingIsArchivedToTheChosenMember() {
        // Member 2 has no weight history, because saveWeightRawTbToTb archives to the uid it is
        // given, not by nearness.
        member(2, "1990-05-01");
        manager.saveOneWeightToRaw(1, reading(79.6, "2026-12-01 08:00:00", 500));
        manager.saveOneWeightToRaw(1, reading(79.8, "2026-12-01 09:00:00", 0));
        // Each call names the raw owner uid 1, the target uid 2 and the reading's time in Unix
        // seconds, cast to int.
        manager.saveWeightRawTbToTb(1, 2, (int) seconds("2026-12-01 08:00:00"));
        manager.saveWeightRawTbToTb(1, 2, (int) seconds("2026-12-01 09:00:00"));

        TB_Weight withImpedance = rows(TB_Weight.class, "uid=2 and height=180 and sWeight='79.6'").get(0);
        assertTrue(withImpedance.getHtBodyfatPercentage() > 0);
        // The 79.8 reading had impedance 0, so its body fat stays 0. Both moves emptied the raw
        // table.
        assertEquals(0, rows(TB_Weight.class, "uid=2 and sWeight='79.8'").get(0).getHtBodyfatPercentage(), 0);
        assertTrue(rows(TB_Lf_rawWeight.class).isEmpty());
    }

    @Test
    public void unarchivedReadingsAreListedNewestFirstWithoutThoseAlreadyArchived() {
        manager.saveOneWeightToRaw(1, reading(60, "2026-12-01 08:00:00", 500));
        manager.saveOneWeightToRaw(1, reading(62, "2026-12-01 10:00:00", 500));
        // These are saved out of time order. The 09:00 reading is also archived for uid 1 with the
        // same weight and time, so it no longer counts as unarchived.
        manager.saveOneWeightToRaw(1, reading(61, "2026-12-01 09:00:00", 500));
        manager.saveOneWeightToTb(1, reading(61, "2026-12-01 09:00:00", 500), new DataSet());

        // The list comes back as 10:00 then 08:00, newest first. Building it removes the already
        // archived 09:00 raw row, so the raw table drops from 3 rows to 2.
        List<TB_Lf_rawWeight> unarchived = manager.getUnAccessWeightData(1);
        assertEquals(2, unarchived.size());
        assertEquals(seconds("2026-12-01 10:00:00"), unarchived.get(0).getTime());
        assertEquals(seconds("2026-12-01 08:00:00"), unarchived.get(1).getTime());
        assertEquals(2, rows(TB_Lf_rawWeight.class).size());

        manager.saveOneWeightToRaw(1, reading(63, "2026-12-01 11:00:00", 500));
        manager.saveOneWeightToTb(1, reading(63, "2026-12-01 11:00:00", 500), new DataSet());
        // The count likewise skips and removes the archived 11:00 row, leaving both the count and
        // the raw table at 2.
        assertEquals(2, manager.getUnAccessWeightNum(1));
        assertEquals(2, rows(TB_Lf_rawWeight.class).size());
    }

    @Test
    public void unarchivedReadingsAreDeletedOneOrAll() {
        manager.saveOneWeightToRaw(1, reading(60, "2026-12-01 08:00:00", 500));
        manager.saveOneWeightToRaw(1, reading(61, "2026-12-01 09:00:00", 500));
        manager.saveOneWeightToRaw(3, reading(62, "2026-12-01 08:00:00", 500));

        // Deletes only uid 1's row matched by its Unix seconds; the 61 kg row remains.
        manager.deleteUnAccessOneWeightData(1, seconds("2026-12-01 08:00:00"));
        assertEquals(61f, rows(TB_Lf_rawWeight.class, "uid=1").get(0).getWeight(), 0);
        // Deleting all of uid 1's raw rows leaves uid 3's row, even though it was saved at the
        // same 08:00 time.
        manager.deleteUnAccessAllWeightData(1);
        assertTrue(rows(TB_Lf_rawWeight.class, "uid=1").isEmpty());
        assertEquals(1, rows(TB_Lf_rawWeight.class, "uid=3").size());
    }

    /**
     * The date uses the same yyyy-MM-dd HH:mm:ss form that seconds parses, so a test can look the
     * reading up again by its time.
     */
    private static LFWeightData reading(double kg, String date, int impedance) {
        return new LFWeightData(MAC, "Scale", kg, date, 2, impedance);
    }

    /**
     * The tables hold times in these Unix seconds, for example in dataId and in the raw rows'
     * time.
     */
    private static long seconds(String date) {
        return DateUtil.valueOf(date).getUnixTimestamp();
    }

    /** A family member 180 cm tall, male, with these weights on record. */
    private static void member(long uid, String birthday, double... history) {
        // The member is built from JSON, so only uid, birthday, height 180 and gender 1 are set;
        // an empty birthday is stored as it stands.
        JsonUtils.fromJson("{\"uid\":" + uid + ",\"birthday\":\"" + birthday + "\",\"height\":180,\"gender\":1}",
                TB_WeightUser.class).save();
        // Each history weight is a bare TB_Weight row with only uid and weight set.
        for (double kg : history) {
            TB_Weight weight = new TB_Weight();
            weight.setUid(uid);
            weight.setWeight((float) kg);
            weight.save();
        }
    }

    /**
     * The first condition is the where clause and the rest are its ? values. With no conditions,
     * every row of the table is returned.
     */
    private static <T> List<T> rows(Class<T> type, String... conditions) {
        return DataSupport.where(conditions).find(type);
    }
}
