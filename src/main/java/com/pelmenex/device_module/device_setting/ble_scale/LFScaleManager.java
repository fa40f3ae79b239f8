/*
 * Binds a Bluetooth body-fat scale to a user and files each reading it sends into LitePal tables.
 * A reading goes either straight into TB_Weight under a known uid, or into the TB_Lf_rawWeight
 * holding table when no owner is decided. The accessWeight methods decide the owner: for every
 * user in TB_WeightUser they build a candidate record from that user's profile. They hand these
 * candidates, with each user's last 30 stored readings, to AutoWeight.getMinDis. Holding-table
 * rows are later moved into TB_Weight by saveWeightRawTbToTb, or purged by the listing methods
 * once an equal reading already exists there. Every weight save first looks for a row with the
 * same uid, MAC, weight string and impedance within a window of 8 around its timestamp, so
 * repeated deliveries of one measurement are written once.
 */
package com.pelmenex.device_module.device_setting.ble_scale;

import android.content.Context;
import android.text.TextUtils;

import com.holtek.libHTBodyfat.HTPeopleGeneral;
import com.pelmenex.ble_module.pelmenex.bean.LFWeightData;
import com.pelmenex.ble_module.pelmenex.bluetooth.LFBle;
import com.pelmenex.data_link.weight.archive.AutoWeight;
import com.pelmenex.data_link.weight.archive.DataSet;
import com.pelmenex.device_module.common.sql.TB_Lf_scale;
import com.pelmenex.device_module.common.sql.weight.TB_Lf_rawWeight;
import com.pelmenex.device_module.common.sql.weight.TB_Weight;
import com.pelmenex.device_module.common.sql.weight.TB_WeightUser;
import com.pelmenex.device_module.common.utils.ContextUtil;
import com.pelmenex.device_module.common.utils.JsonUtils;
import com.pelmenex.device_module.common.utils.PrefUtil;
import com.pelmenex.device_module.common.utils.Utils;
import com.pelmenex.device_module.device_setting.wifi_scale.bean.WifiScaleSetting;
import com.pelmenex.device_module.device_setting.wifi_scale.data.WifiScaleData;
import com.pelmenex.device_module.device_setting.wifi_scale.eventbus.EventbusFinish;
import com.pelmenex.lib_common.date.DateUtil;
import com.peng.ppscalelibrary.BleManager.Model.BleDeviceModel;
import com.peng.ppscalelibrary.BleManager.Model.LFPeopleGeneral;
import com.socks.library.KLog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

public class LFScaleManager {

    private static LFScaleManager instance;

    /**
     * Lazily creates the single shared instance on first call; the method is synchronized on the
     * class, so concurrent first calls still get one instance.
     */
    public static synchronized LFScaleManager getInstance() {
        if (instance == null)
            instance = new LFScaleManager();
        return instance;
    }

    /**
     * True when at least one TB_Lf_scale row exists for this uid, which is what saveLFTb writes
     * when a scale is bound.
     */
    public boolean isExistLFScale(long uid) {
        return DataSupport.isExist(TB_Lf_scale.class, "uid=?", String.valueOf(uid));
    }

    /**
     * Only delegates to the LFBle singleton; this class keeps no reference to the context.
     */
    public void initLFBle(Context context) {
        LFBle.getInstance().initBleManager(context);
    }

    /**
     * Only sets LFBle's infinite flag to false; nothing else in this class changes.
     */
    public void notSearchLfDevice() {
        LFBle.getInstance().setIsInfinite(false);
    }

    /**
     * Deleting before saving keeps one binding row per uid when rows are written through here, so
     * getLfFirstMac and getBindDevice report the same device.
     */
    public void saveLFTb(long uid, String device_name, String device_mac) {
        DataSupport.deleteAll(TB_Lf_scale.class, "uid=?", String.valueOf(uid));
        TB_Lf_scale scale = new TB_Lf_scale();
        scale.setUid(uid);
        scale.setDevice_mac(device_mac);
        scale.setDevice_name(device_name);
        scale.save();
    }

    /**
     * Takes the uid as a string, unlike the other methods, and removes every binding row for it;
     * nothing fails when there are none.
     */
    public void deleteLFScale(String uid) {
        DataSupport.deleteAll(TB_Lf_scale.class, "uid=?", uid);
    }

    /**
     * Returns null both when no binding exists and when the stored MAC is empty, so callers need
     * only one null check.
     */
    public String getLfFirstMac(long uid) {
        TB_Lf_scale lfScale = DataSupport.where("uid=?", String.valueOf(uid)).findFirst(TB_Lf_scale.class);
        if (null != lfScale && !TextUtils.isEmpty(lfScale.getDevice_mac()))
            return lfScale.getDevice_mac();
        return null;
    }

    /**
     * Files the reading directly under the uid from ContextUtil.getLUID(), with no ownership
     * matching; a repeat within the time window is dropped by saveOneWeightToTb.
     */
    public void saveWeightTb(LFPeopleGeneral lfWeightData, BleDeviceModel device) {
        saveOneWeightToTb(ContextUtil.getLUID(), lfWeightData, device);
    }

    /**
     * 使用历史数据进行归档
     * @param uid
     * @param lfWeightData
     * @param device
     */
    public void accessWeight(long uid, LFPeopleGeneral lfWeightData, final BleDeviceModel device, int unit){
        // Every TB_WeightUser row is a candidate owner; with none, the reading is dropped entirely
        // and not even kept in the holding table.
        List<Long> userUids = new ArrayList<>();

        //获取当前绑定账户
        List<TB_WeightUser> weightUsers = DataSupport.findAll(TB_WeightUser.class);
        for (int i = 0; i < weightUsers.size(); i++) {
            userUids.add(weightUsers.get(i).getUid());
        }
        //如果没有绑定，返回
        if(userUids.size()==0)return;

        // History per uid, newest first; a user whose last 30 rows all weigh 0 gets no entry at
        // all, so getMinDis has no history for that user.
        Map<Long, List<DataSet>> dataSets = new HashMap<>();
        //获取当前绑定称的用户历史记录
        for (int i = 0; i < userUids.size(); i++) {
            List<TB_Weight> weights = DataSupport.where("uid=?", String.valueOf(userUids.get(i))).order("timeStamp desc").limit(30).find(TB_Weight.class); //查询降序前30
            List<DataSet> sets = new ArrayList<>();
            for (int j = 0; j < weights.size(); j++) {
                DataSet set = new DataSet();
                // Zero weights are skipped after the limit of 30 is applied, so a user may
                // contribute fewer than 30 points.
                if (weights.get(j).getWeight() == 0) {
                    continue;
                }
                set.setWeight(weights.get(j).getWeight());
                set.setBmi(weights.get(j).getHtBMI());
                set.setBodyFat(weights.get(j).getHtBodyfatPercentage());
                set.setBoneWeight(weights.get(j).getHtBoneKg());
                set.setCalorie(weights.get(j).getHtBMR());
                set.setMuscule(weights.get(j).getHtMuscleKg());
                set.setImpedance(weights.get(j).getBodyImpedance());
                set.setWater(weights.get(j).getHtWaterPercentage());
                set.setVisceralFat(weights.get(j).getHtVFAL());
                sets.add(set);
            }
            if(sets.size()!=0) {
                dataSets.put(userUids.get(i), sets);
            }
        }
        //遍历所有账号，获取身高年龄和性别等等信息 并对本次体重进行计算
        Map<Long, DataSet> currentWeightData = new HashMap<>();
        for (int i = 0; i < userUids.size(); i++) {
            // The user is looked up again by uid instead of reusing weightUsers; a missing row
            // skips that user.
            TB_WeightUser tb_weightUser = DataSupport.where("uid=?", String.valueOf(userUids.get(i))).findFirst(TB_WeightUser.class);
            if(tb_weightUser == null)continue;
            String birthday = tb_weightUser.getBirthday();  //年龄生日
            float height = tb_weightUser.getHeight(); //身高 CM
            Calendar cal = null;
            int yearNow = 0;
            try {
                // 出生日期：yyyy-MM-dd
                Date birthDay = DateUtil.String2Date("yyyy-MM-dd", birthday);
                cal = Calendar.getInstance();
                yearNow = cal.get(Calendar.YEAR);//当前年份
                cal.setTime(birthDay);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Age is the current year minus the birth year plus one, ignoring month and day; a
            // birth year 30 years back gives 31. The birthday must parse as yyyy-MM-dd for cal to
            // be set.
            int age = yearNow - cal.get(Calendar.YEAR) + 1;//年龄
            int gender = tb_weightUser.getGender();//性别
            KLog.i("hzy", age + "age" + height + "height");
            //拿数据来算下
            float weight = 0;
            try {
                // unit selects how lfWeightKg is read: 3 halves it (the inline comment calls this
                // jin), 1 multiplies by about 0.4536 to turn pounds into kilograms, and anything
                // else is taken as kilograms; e.g. 130 with unit 3 gives 65.0.
                if(unit == 3){
                    //斤
                    weight = (float) (lfWeightData.lfWeightKg / 2d);
                }else if(unit == 1){
                    //磅
                    weight = (float) (lfWeightData.lfWeightKg * 0.4535923898220062);
                }else{
                    //kg
                    weight = (float) (lfWeightData.lfWeightKg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Rounded to one decimal, half up, for the candidate only; e.g. 65.25 becomes 65.3.
            // The unrounded value still feeds HTPeopleGeneral.
            float roundedWeight = new BigDecimal(weight).setScale(1, RoundingMode.HALF_UP).floatValue();
            // With impedance, the Holtek library fills the body-composition fields on
            // peopleGeneral during getBodyfatParameters; without it, every field except weight is
            // 0, so only weight carries information for matching.
            if(lfWeightData.getImpedance() > 0) {//如果阻抗值大于0，说明有赤脚脂肪仪数据
                HTPeopleGeneral peopleGeneral = new HTPeopleGeneral(weight, height, gender, age, lfWeightData.getImpedance());
                peopleGeneral.getBodyfatParameters();
                DataSet set = new DataSet();
                // The rounded weight is the same for every user, so a reading that rounds to 0.0
                // yields no candidate for anyone and leaves currentWeightData empty.
                if (roundedWeight == 0) {
                    continue;
                }
                set.setWeight(roundedWeight);
                set.setVisceralFat(peopleGeneral.htVFAL);
                set.setImpedance(peopleGeneral.htZTwoLegs);
                set.setWater(peopleGeneral.htWaterPercentage);
                set.setMuscule(peopleGeneral.htMuscleKg);
                set.setBoneWeight(peopleGeneral.htBoneKg);
                set.setBmi(peopleGeneral.htBMI);
                set.setCalorie(peopleGeneral.htBMR);
                set.setBodyFat(peopleGeneral.htBodyfatPercentage);
                currentWeightData.put(userUids.get(i), set);
            }else{
                DataSet set = new DataSet();
                if (roundedWeight == 0) {
                    continue;
                }
                set.setWeight(roundedWeight);
                set.setVisceralFat(0);
                set.setImpedance(0);
                set.setWater(0);
                set.setMuscule(0);
                set.setBoneWeight(0);
                set.setBmi(0);
                set.setCalorie(0);
                set.setBodyFat(0);
                currentWeightData.put(userUids.get(i), set);
            }

            //归档算法准备数据
        }
        AutoWeight autoWeight = new AutoWeight();
        KLog.e(JsonUtils.toJson(dataSets));
        KLog.e(JsonUtils.toJson(currentWeightData));
        // getMinDis chooses the owner from the histories and the candidates; a null result means
        // no owner was chosen.
        Long matchedUid = autoWeight.getMinDis(dataSets, currentWeightData);//返回距离最小的用户UID
        // The conversion is repeated and written back into lfWeightData, so the caller's object
        // holds kilograms after this call and both save paths store the converted value.
        double weight_result = lfWeightData.lfWeightKg;
        if(unit == 3){
            //斤
            weight_result = (lfWeightData.lfWeightKg / 2d);
        }else if(unit == 1){
            //磅
            weight_result = (lfWeightData.lfWeightKg * 0.4535923898220062);
        }else{
            //kg
            weight_result = (lfWeightData.lfWeightKg);
        }
        lfWeightData.setLfWeightKg(weight_result);
        // Unmatched readings go to the holding table under the uid passed in. Matched ones go to
        // TB_Weight under the matched uid, with body values taken from lfWeightData's own fields
        // rather than from the candidate.
        if(null == matchedUid){
            KLog.i("no2855小林返回的UID:===================================================================================" + matchedUid);
            saveOneWeightToRaw(uid, lfWeightData, device);
        }else{
            saveOneWeightToTb(matchedUid,lfWeightData,device);
            KLog.i("no2855小林返回的UID:===================================================================================" + matchedUid);
        }
    }

    /**
     * Runs the same ownership matching for readings that arrive as LFWeightData, whose weight is
     * already in kilograms and whose date comes with the reading. It first checks the stored scale
     * setting: if automatic archiving is off, the reading goes to the holding table under uid and
     * nothing else happens. A matched reading is written to TB_Weight using the matched user's
     * candidate values. A holding-table copy is then written and passed to saveWeightRawTbToTb.
     */
    public void accessWeight(long uid, LFWeightData lfWeightData) {

        // The setting is stored as JSON in preferences; an empty value or a null parse result
        // leaves automatic archiving on.
        String wifi_scale_setting_action = PrefUtil.getString(ContextUtil.app, "com.kunekt.healthy.Wifi_Scale_Setting_Action");
        if(wifi_scale_setting_action != null && !TextUtils.isEmpty(wifi_scale_setting_action)){
            WifiScaleSetting wifiScaleSetting = JsonUtils.fromJson(wifi_scale_setting_action, WifiScaleSetting.class);
            if(wifiScaleSetting != null && !wifiScaleSetting.isAutomaticArchive()){
                saveOneWeightToRaw(uid, lfWeightData);
                return;
            }
        }

        // With no TB_WeightUser rows, the reading is dropped further down, even though the
        // switched-off path above would have kept it.
        List<Long> userUids = new ArrayList<>();

        //获取当前绑定账户
        List<TB_WeightUser> weightUsers = DataSupport.findAll(TB_WeightUser.class);
        for (int i = 0; i < weightUsers.size(); i++) {
            userUids.add(weightUsers.get(i).getUid());
        }
        //如果没有绑定，返回
        if(userUids.size()==0)return;

        // Same history as the other variant: up to 30 newest rows per user, zero weights skipped,
        // and users without any rows left out.
        Map<Long, List<DataSet>> dataSets = new HashMap<>();
        //获取当前绑定称的用户历史记录
        for (int i = 0; i < userUids.size(); i++) {
            List<TB_Weight> weights = DataSupport.where("uid=?", String.valueOf(userUids.get(i))).order("timeStamp desc").limit(30).find(TB_Weight.class); //查询降序前30
            List<DataSet> sets = new ArrayList<>();
            for (int j = 0; j < weights.size(); j++) {
                DataSet set = new DataSet();
                if (weights.get(j).getWeight() == 0) {
                    continue;
                }
                set.setWeight(weights.get(j).getWeight());
                set.setBmi(weights.get(j).getHtBMI());
                set.setBodyFat(weights.get(j).getHtBodyfatPercentage());
                set.setBoneWeight(weights.get(j).getHtBoneKg());
                set.setCalorie(weights.get(j).getHtBMR());
                set.setMuscule(weights.get(j).getHtMuscleKg());
                set.setImpedance(weights.get(j).getBodyImpedance());
                set.setWater(weights.get(j).getHtWaterPercentage());
                set.setVisceralFat(weights.get(j).getHtVFAL());

                sets.add(set);
            }
            if(sets.size()!=0) {
                dataSets.put(userUids.get(i), sets);
            }
        }
        //遍历所有账号，获取身高年龄和性别等等信息 并对本次体重进行计算
        Map<Long, DataSet> currentWeightData = new HashMap<>();
        for (int i = 0; i < userUids.size(); i++) {
            TB_WeightUser tb_weightUser = DataSupport.where("uid=?", String.valueOf(userUids.get(i))).findFirst(TB_WeightUser.class);
            if(tb_weightUser == null)continue;
            String birthday = tb_weightUser.getBirthday();  //年龄生日
            float height = tb_weightUser.getHeight(); //身高 CM
            Calendar cal = null;
            int yearNow = 0;
            try {
                // 出生日期：yyyy-MM-dd
                Date birthDay = DateUtil.String2Date("yyyy-MM-dd", birthday);
                cal = Calendar.getInstance();
                yearNow = cal.get(Calendar.YEAR);//当前年份
                cal.setTime(birthDay);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Same year-difference-plus-one age as the other variant, with the same need for a
            // parseable birthday.
            int age = yearNow - cal.get(Calendar.YEAR) + 1;//年龄
            int gender = tb_weightUser.getGender();//性别
            KLog.i("hzy", age + "age" + height + "height");
            //拿数据来算下
            //kg
            float weight = (float) (lfWeightData.getWeight());
            float roundedWeight = new BigDecimal(weight).setScale(1, RoundingMode.HALF_UP).floatValue();
            // Same split as the other variant: impedance drives HTPeopleGeneral, and without it
            // the body fields are zero.
            if(lfWeightData.getImpedance() > 0) {//如果阻抗值大于0，说明有赤脚脂肪仪数据
                HTPeopleGeneral peopleGeneral = new HTPeopleGeneral(weight, height, gender, age, lfWeightData.getImpedance());
                peopleGeneral.getBodyfatParameters();
                DataSet set = new DataSet();
                if (roundedWeight == 0) {
                    continue;
                }
                set.setWeight(roundedWeight);
                // Unlike the other variant, the candidate carries the profile height truncated to
                // int, and saveOneWeightToTb later stores it.
                set.setHeight((int) height);
                set.setVisceralFat(peopleGeneral.htVFAL);
                set.setImpedance(peopleGeneral.htZTwoLegs);
                set.setWater(peopleGeneral.htWaterPercentage);
                set.setMuscule(peopleGeneral.htMuscleKg);
                set.setBoneWeight(peopleGeneral.htBoneKg);
                set.setBmi(peopleGeneral.htBMI);
                set.setCalorie(peopleGeneral.htBMR);
                set.setBodyFat(peopleGeneral.htBodyfatPercentage);
                currentWeightData.put(userUids.get(i), set);
            }else{
                DataSet set = new DataSet();
                if (roundedWeight == 0) {
                    continue;
                }
                set.setWeight(roundedWeight);
                set.setHeight((int) height);
                set.setVisceralFat(0);
                set.setImpedance(0);
                set.setWater(0);
                set.setMuscule(0);
                set.setBoneWeight(0);
                set.setBmi(0);
                set.setCalorie(0);
                set.setBodyFat(0);
                currentWeightData.put(userUids.get(i), set);
            }

            //归档算法准备数据
        }
        AutoWeight autoWeight = new AutoWeight();
        KLog.e(JsonUtils.toJson(dataSets));
        KLog.e( "no2855-->" + " 体重归档: " + JsonUtils.toJson(currentWeightData));
        // On a null result the reading is kept only in the holding table, under uid.
        Long matchedUid = autoWeight.getMinDis(dataSets, currentWeightData);//返回距离最小的用户UID
        if(null == matchedUid){
            KLog.i("no2855小林返回的UID:===================================================================================" + matchedUid);
            saveOneWeightToRaw(uid, lfWeightData);
        }else{
            // The stored body values come from the matched user's candidate, computed with that
            // user's profile, so a reading without impedance is saved with zeros.
            DataSet ds = currentWeightData.get(matchedUid);
            saveOneWeightToTb(matchedUid,lfWeightData, ds);

            // The copy is written under uid, but saveWeightRawTbToTb looks it up under
            // ContextUtil.getLUID() at the same timestamp. When the TB_Weight row just written
            // falls inside the window, that call only deletes the copy; otherwise it saves and
            // uploads it.
            DateUtil dateUtil = DateUtil.valueOf(lfWeightData.getDate());
            saveOneWeightToRaw(uid, lfWeightData);
            LFScaleManager.getInstance().saveWeightRawTbToTb(ContextUtil.getLUID(), matchedUid, (int) dateUtil.getUnixTimestamp());
            // Posted only on the matched path, after all the database writes.
            EventBus.getDefault().post(new EventbusFinish(3));
            KLog.i("no2855小林返回的UID:===================================================================================" + matchedUid);
        }
    }


    /**
     * 保存体重到未归档 体重表
     * */
    public void saveOneWeightToRaw(long uid, LFPeopleGeneral lfWeightData, BleDeviceModel device) {

        // The reading carries no time, so it is stamped from a fresh DateUtil. Elsewhere this
        // timestamp is treated as seconds and multiplied by 1000 for timeStamp.
        DateUtil dateUtil = new DateUtil();

        // The same float is used for the duplicate query and for sweight, so the string comparison
        // in the query matches rows saved here.
        float weight_result = Utils.doubleToFloat(2, lfWeightData.lfWeightKg);

        long time_for_day = dateUtil.getUnixTimestamp(); //时间戳
        // The window has strict bounds: for timestamp 1000, a row at 993 through 1007 counts as
        // the same reading, provided uid, MAC, weight string and impedance also match.
        int IntervalTime = 8; // 自定义间隔时间
        boolean isExist = DataSupport.isExist(TB_Lf_rawWeight.class, "uid=? and mac=? and sweight=? and impedance=? and time>? and time<?",
                "" + uid, device.getDeviceMac(),"" + weight_result, "" + lfWeightData.getImpedance(),
                "" + (time_for_day - IntervalTime), "" + (time_for_day + IntervalTime));
        if (!isExist) {
            TB_Lf_rawWeight weight = new TB_Lf_rawWeight();
            weight.setUid(uid);
            weight.setImpedance(lfWeightData.getImpedance());
            weight.setName(device.getDeviceName());
            weight.setMac(device.getDeviceMac());
            weight.setTime(dateUtil.getUnixTimestamp());
            weight.setTime_str(dateUtil.getY_M_D_H_M_S());
            weight.setUnit(2);

            weight.setWeight(weight_result);
            weight.setSweight(String.valueOf(weight_result));
            // saveOrUpdate is keyed on uid, MAC and exact time, so a second save in the same
            // second overwrites the row instead of adding one.
            weight.saveOrUpdate("uid=? and mac=? and time=?", "" + uid, device.getDeviceMac(), "" + dateUtil.getUnixTimestamp());
        }else{
            KLog.e( "no2855-->" + " 入未归档体重表存在相同的体重-- " + time_for_day);
        }
    }

    /**
     * Holding-table save for LFWeightData. The time comes from the reading's own date, and name
     * and MAC come from the reading instead of a device model. The duplicate check and the update
     * key match the other overload.
     */
    public void saveOneWeightToRaw(long uid, LFWeightData lfWeightData) {

        float weight_result = Utils.doubleToFloat(2, lfWeightData.getWeight());
        DateUtil dateUtil = DateUtil.valueOf(lfWeightData.getDate());
        long time_for_day = dateUtil.getUnixTimestamp(); //时间戳
        int IntervalTime = 8; // 自定义间隔时间

        boolean isExist = DataSupport.isExist(TB_Lf_rawWeight.class, "uid=? and mac=? and sweight=? and impedance=? and time>? and time<?",
                "" + uid, lfWeightData.getMac(),"" + weight_result, "" + lfWeightData.getImpedance(),
                "" + (time_for_day - IntervalTime), "" + (time_for_day + IntervalTime));
        if (!isExist) {
            TB_Lf_rawWeight weight = new TB_Lf_rawWeight();
            weight.setUid(uid);
            weight.setImpedance(lfWeightData.getImpedance());
            weight.setName(lfWeightData.getName());
            weight.setMac(lfWeightData.getMac());
            weight.setTime(time_for_day);
            weight.setTime_str(dateUtil.getY_M_D_H_M_S());
            weight.setUnit(2);

            weight.setWeight(weight_result);
            weight.setSweight(String.valueOf(weight_result));
            weight.saveOrUpdate("uid=? and mac=? and time=?", "" + uid, lfWeightData.getMac(), "" + time_for_day);
        }else{
            KLog.e( "no2855-->" + " 入未归档体重表存在相同的体重-- " + time_for_day);
        }
    }

    /**
     * Writes straight to TB_Weight with body values copied from the scale library's fields on
     * lfWeightData. dataId holds the timestamp cast to int, and timeStamp holds the same moment
     * times 1000.
     */
    public void saveOneWeightToTb(long uid, LFPeopleGeneral lfWeightData, BleDeviceModel device) {
        DateUtil dateUtil = new DateUtil();

        float weight_result = Utils.doubleToFloat(2, lfWeightData.lfWeightKg);

        long time_for_day = dateUtil.getUnixTimestamp(); //时间戳
        int IntervalTime = 8; // 自定义间隔时间

        // dataId doubles as the time column for the duplicate window, which is why it holds the
        // unscaled timestamp.
        boolean isExist = DataSupport.isExist(TB_Weight.class, "uid=? and address=? and sWeight=? and bodyImpedance=? and dataId>? and dataId<?",
                "" + uid, device.getDeviceMac(),"" + weight_result, "" + lfWeightData.getImpedance(),
                "" + (time_for_day - IntervalTime), "" + (time_for_day + IntervalTime));
        if (!isExist) {
            TB_Weight weight = new TB_Weight();
            weight.setUid(uid);
            weight.setWeight(weight_result);
            weight.setAddress(device.getDeviceMac());
            weight.setBodyImpedance(lfWeightData.getImpedance());
            weight.setDataId((int) dateUtil.getUnixTimestamp());

            // Height comes from the reading's lfHeightCm, truncated, not from any user profile.
            weight.setHeight((int) lfWeightData.lfHeightCm);
            weight.setDate(dateUtil.getY_M_D_H_M_S());
            weight.setHtBMI(lfWeightData.lfBMI);
            weight.setHtBMR(lfWeightData.lfBMR);
            weight.setHtBodyfatPercentage(lfWeightData.lfBodyfatPercentage);
            weight.setHtBoneKg(lfWeightData.lfBoneKg);
            weight.setHtMuscleKg(lfWeightData.lfMuscleKg);
            weight.setHtVFAL(lfWeightData.lfVFAL);
            weight.setName(device.getDeviceName());
            weight.setHtWaterPercentage(lfWeightData.lfWaterPercentage);
            weight.setWeightUnit(2);

            weight.setsWeight(String.valueOf(weight.getWeight()));
            weight.setTimeStamp(dateUtil.getUnixTimestamp() * 1000);
            // Plain save with no update key, unlike the LFWeightData overload, so only the window
            // check prevents a second row.
            weight.save();
        }else{
            KLog.e( "no2855-->" + " 入体重表存在相同的体重-- " + time_for_day);
        }
    }

    /**
     * Writes a matched LFWeightData reading to TB_Weight, taking height and body values from
     * dataSet, which must not be null; accessWeight passes the candidate computed for the matched
     * uid. Calorie and visceral fat are truncated to int, e.g. 1432.8 becomes 1432.
     */
    public void saveOneWeightToTb(long uid, LFWeightData lfWeightData, DataSet dataSet) {
        float weight_result = Utils.doubleToFloat(2, lfWeightData.getWeight());
        DateUtil dateUtil = DateUtil.valueOf(lfWeightData.getDate());
        long time_for_day = dateUtil.getUnixTimestamp(); //时间戳
        int IntervalTime = 8; // 自定义间隔时间

        boolean isExist = DataSupport.isExist(TB_Weight.class, "uid=? and address=? and sWeight=? and bodyImpedance=? and dataId>? " +
                        "and dataId<?", "" + uid, lfWeightData.getMac(),  "" + weight_result,
                "" + lfWeightData.getImpedance(), "" + (time_for_day - IntervalTime), "" + (time_for_day + IntervalTime));
        if (!isExist) {
            TB_Weight weight = new TB_Weight();
            weight.setUid(uid);
            weight.setWeight(weight_result);
            weight.setAddress(lfWeightData.getMac());
            weight.setBodyImpedance(lfWeightData.getImpedance());
            weight.setDataId((int) dateUtil.getUnixTimestamp());

            weight.setHeight(dataSet.getHeight());
            weight.setDate(dateUtil.getY_M_D_H_M_S());
            weight.setHtBMI(dataSet.getBmi());
            weight.setHtBMR((int) dataSet.getCalorie());
            weight.setHtBodyfatPercentage(dataSet.getBodyFat());
            weight.setHtBoneKg(dataSet.getBoneWeight());
            weight.setHtMuscleKg(dataSet.getMuscule());
            weight.setHtVFAL((int) dataSet.getVisceralFat());
            weight.setName(lfWeightData.getName());
            weight.setWeightUnit(2);
            weight.setHtWaterPercentage(dataSet.getWater());

            weight.setsWeight(String.valueOf(weight.getWeight()));
            weight.setTimeStamp(dateUtil.getUnixTimestamp() * 1000);
            // Keyed on uid, dataId and MAC, so a reading at the same second from the same scale
            // replaces the earlier row.
            weight.saveOrUpdate("uid=? and dataId=? and address=?", "" + uid, "" + weight.getDataId(), "" + lfWeightData.getMac());
        }else{
            KLog.e( "no2855-->" + " 入体重表存在相同的体重-- " + time_for_day);
        }
    }

    /**
     * 存入确定的体重
     */
    public void saveWeightRawTbToTb(long luid, long uid, int time) {
        // Moves one holding-table row, found under luid at exactly this time, into TB_Weight under
        // uid. Body values are recomputed from uid's profile rather than taken from the reading.
        KLog.i("---------------saveWeightRawTbToTb" + time);
        TB_WeightUser tb_weightUser = DataSupport.where("uid=?", String.valueOf(uid)).findFirst(TB_WeightUser.class);

        if(tb_weightUser != null){
            // Age here comes from DateUtil.getAgeByBirthday, not from the year-difference-plus-one
            // used in accessWeight, so the two values need not agree.
            int ageByBirthday = DateUtil.getAgeByBirthday(DateUtil.String2Date("yyyy-MM-dd",tb_weightUser.getBirthday()));
            // time must equal the stored time exactly; with no such row, nothing is written or
            // deleted.
            TB_Lf_rawWeight tb_lf_rawWeight = DataSupport.where("uid=? and time=?", String.valueOf(luid), String.valueOf(time)).findFirst(TB_Lf_rawWeight.class);
            if(tb_lf_rawWeight != null){
                long time_for_day = tb_lf_rawWeight.getTime() ; //时间戳
                int IntervalTime = 8; // 自定义间隔时间

                long timeStart = time_for_day - IntervalTime;
                long timeEnd = time_for_day + IntervalTime;
                // Same window check as the save methods; if an equal reading is already stored for
                // uid, the raw row is only deleted.
                boolean isExist = DataSupport.isExist(TB_Weight.class, "uid=? and address=? and sWeight=? and bodyImpedance=? and dataId>? and dataId<?",
                        "" + uid, tb_lf_rawWeight.getMac(), String.valueOf(tb_lf_rawWeight.getWeight()), "" + tb_lf_rawWeight.getImpedance(),
                        timeStart + "", timeEnd + "");
                if (!isExist) {
                    TB_Weight tb_weight = new TB_Weight();
                    tb_weight.setTimeStamp(tb_lf_rawWeight.getTime() * 1000);
                    tb_weight.setsWeight(String.valueOf(tb_lf_rawWeight.getWeight()));
                    tb_weight.setWeightUnit(tb_lf_rawWeight.getUnit());
                    tb_weight.setWeight(tb_lf_rawWeight.getWeight());
                    tb_weight.setName(tb_lf_rawWeight.getName());
                    tb_weight.setUid(uid);
                    tb_weight.setAddress(tb_lf_rawWeight.getMac());
                    tb_weight.setDate(tb_lf_rawWeight.getTime_str());
                    tb_weight.setDataId((int) tb_lf_rawWeight.getTime());
                    //测量的时候就要根据档案的身高
                    tb_weight.setHeight(tb_weightUser.getHeight());
                    tb_weight.setBodyImpedance(tb_lf_rawWeight.getImpedance());
                    // Impedance above 0 allows body composition to be computed; otherwise the body
                    // fields are set to zero explicitly.
                    if (tb_lf_rawWeight.getImpedance() > 0) {
                        HTPeopleGeneral peopleGeneral = new HTPeopleGeneral(tb_lf_rawWeight.getWeight(), tb_weightUser.getHeight(), tb_weightUser.getGender(), ageByBirthday, tb_lf_rawWeight.getImpedance());
                        peopleGeneral.getBodyfatParameters();
                        tb_weight.setHtVFAL(peopleGeneral.htVFAL);
                        tb_weight.setHtMuscleKg(peopleGeneral.htMuscleKg);
                        tb_weight.setHtBoneKg(peopleGeneral.htBoneKg);
                        tb_weight.setHtBodyfatPercentage(peopleGeneral.htBodyfatPercentage);
                        tb_weight.setHtBMR(peopleGeneral.htBMR);
                        tb_weight.setHtBMI(peopleGeneral.htBMI);
                        tb_weight.setHtWaterPercentage(peopleGeneral.htWaterPercentage);
                    } else {
                        tb_weight.setHtVFAL(0);
                        tb_weight.setHtMuscleKg(0);
                        tb_weight.setHtBoneKg(0);
                        tb_weight.setHtBodyfatPercentage(0);
                        tb_weight.setHtBMR(0);
                        tb_weight.setHtBMI(0);
                        tb_weight.setHtWaterPercentage(0);
                    }
                    boolean save = tb_weight.save();
                    KLog.i("----------------" + save);
                    // The raw row is removed and the record uploaded only after a successful save,
                    // so a failed save leaves the row in the holding table.
                    if(save){
                        DataSupport.delete(TB_Lf_rawWeight.class, tb_lf_rawWeight.getId());
                        WifiScaleData.getInstance().uploadScaleData(tb_weight);
                    }
                }else {
                    KLog.e("no2855-->" + " 入体重表存在相同的体重-- " + time_for_day);
                    // The row is deleted even though nothing new is saved, so the pending lists no
                    // longer show a reading that is already stored.
                    DataSupport.delete(TB_Lf_rawWeight.class, tb_lf_rawWeight.getId());
                }
            }
        }
    }


    /**
     * Uses findLast while getLfFirstMac uses findFirst; with saveLFTb keeping one row per uid,
     * both see the same device. Returns null when nothing is bound.
     */
    public BleDeviceModel getBindDevice(long uid) {
        TB_Lf_scale tb_lf_scale = DataSupport.where("uid=?", String.valueOf(uid)).findLast(TB_Lf_scale.class);
        if (tb_lf_scale == null)
            return null;

        return new BleDeviceModel(tb_lf_scale.getDevice_mac(), tb_lf_scale.getDevice_name());
    }

    /**
     * Binds the device stored for ContextUtil.getLUID(). When a scale setting is stored, its unit
     * switch is passed to LFBle; otherwise LFBle's re-timeout binding is used. The device can be
     * null when no binding row exists.
     */
    public void bindDevice() {
        String wifi_scale_setting_action = PrefUtil.getString(ContextUtil.app, "com.kunekt.healthy.Wifi_Scale_Setting_Action");
        long luid = ContextUtil.getLUID();
        BleDeviceModel bindDevice = LFScaleManager.getInstance().getBindDevice(luid);
        if(wifi_scale_setting_action != null && !TextUtils.isEmpty(wifi_scale_setting_action)){
            WifiScaleSetting wifiScaleSetting = JsonUtils.fromJson(wifi_scale_setting_action, WifiScaleSetting.class);
            int lfUnit = wifiScaleSetting.getUnitSwitch();
            LFBle.getInstance().bindDevice(bindDevice,lfUnit);
        }else{
            LFBle.getInstance().bindDeviceReTimeOut(bindDevice);
        }
    }

    /**
     * Counts pending holding-table rows for uid and, as a side effect, deletes any already present
     * in TB_Weight by the window check; e.g. 5 rows of which 2 are stored returns 3 and leaves 3
     * rows.
     */
    public int getUnAccessWeightNum(long uid) {
        int i = 0;
        List<TB_Lf_rawWeight> rawWeights = DataSupport.where("uid=?", String.valueOf(uid)).find(TB_Lf_rawWeight.class);
        if (rawWeights != null) {
            i = rawWeights.size();
            for (TB_Lf_rawWeight lf_rawWeight : rawWeights) {
                long time_for_day = lf_rawWeight.getTime() ; //时间戳
                int IntervalTime = 8; // 自定义间隔时间

                long timeStart = time_for_day - IntervalTime;
                long timeEnd = time_for_day + IntervalTime;
                // Matches on the row's own uid, which equals uid here because the query filtered
                // on it.
                boolean isExist = DataSupport.isExist(TB_Weight.class, "uid=? and address=? and sWeight=? and bodyImpedance=? and dataId>? and dataId<?",
                        String.valueOf(lf_rawWeight.getUid()), lf_rawWeight.getMac(), String.valueOf(lf_rawWeight.getWeight()), "" + lf_rawWeight.getImpedance(),
                        timeStart + "", timeEnd + "");
                if(isExist){
                    i--;
                    DataSupport.delete(TB_Lf_rawWeight.class, lf_rawWeight.getId());
                }
            }
        }
        return i;
    }

    /**
     * Same purge as getUnAccessWeightNum, then returns the remaining rows newest first.
     */
    public List<TB_Lf_rawWeight> getUnAccessWeightData(long uid) {
        List<TB_Lf_rawWeight> rawWeights = DataSupport.where("uid=?", String.valueOf(uid)).order("time desc").find(TB_Lf_rawWeight.class);
        List<TB_Lf_rawWeight> rawWeights_result = new ArrayList<>();
        if (rawWeights != null) {
            for (TB_Lf_rawWeight lf_rawWeight : rawWeights) {
                long time_for_day = lf_rawWeight.getTime() ; //时间戳
                int IntervalTime = 8; // 自定义间隔时间

                long timeStart = time_for_day - IntervalTime;
                long timeEnd = time_for_day + IntervalTime;
                boolean isExist = DataSupport.isExist(TB_Weight.class, "uid=? and address=? and sWeight=? and bodyImpedance=? and dataId>? and dataId<?",
                            String.valueOf(lf_rawWeight.getUid()), lf_rawWeight.getMac(), String.valueOf(lf_rawWeight.getWeight()), "" + lf_rawWeight.getImpedance(),
                            timeStart + "", timeEnd + "");
                if(isExist){
                    DataSupport.delete(TB_Lf_rawWeight.class, lf_rawWeight.getId());
                }else {
                    // contains relies on TB_Lf_rawWeight's equality to keep a row from being
                    // listed twice.
                    if(!rawWeights_result.contains(lf_rawWeight))
                        rawWeights_result.add(lf_rawWeight);
                }
            }
        }
        return rawWeights_result;
    }

    /**
     * Drops every pending reading for uid without storing any of them.
     */
    public void deleteUnAccessAllWeightData(long uid) {
        DataSupport.deleteAll(TB_Lf_rawWeight.class, "uid=?", "" + uid);
    }

    /**
     * time must match the stored value exactly, as in saveWeightRawTbToTb; every row for uid at
     * that time is removed.
     */
    public void deleteUnAccessOneWeightData(long uid, long time) {
        DataSupport.deleteAll(TB_Lf_rawWeight.class, "uid=? and time=?", "" + uid, "" + time);
    }

}
