/*
 * Builds an in-memory province and city catalogue from the JSON text held by AppGlobal and answers
 * lookups by province code. addTestData calls TPublic.addData, then parses Provinces.List, where
 * each entry has Name, Id and a Cities array. Each province read in full is appended to both
 * lists. Lookups walk lst and return null when no code matches. Province and City here are inner
 * classes, so each needs an enclosing ProvinceAndCity instance, and inside this file Province
 * means the nested class, not the top-level one in the same package.
 */
package com.obsalia.ylyk.global;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 省份城市数据管理 Province 省份数据类 City 城市数据类
 *
 */
public class ProvinceAndCity {

    /**
     * All lookups and add() use lst. The second list is exposed only through getProvinceAndCode
     * and is filled only by addTestData.
     */
    private ArrayList<Province> lst;
    private ArrayList<Province> list;
    /**
     * Holds the province currently being parsed in addTestData. It is replaced on each loop pass.
     */
    private Province provinces;

    public ArrayList<BasicNameValuePair> getProvinceList() {
        ArrayList<BasicNameValuePair> ret =
                new ArrayList<BasicNameValuePair>();
        for (Province province:this.lst){
            // Each pair carries the code as its name and the display name as its value.
            ret.add(new BasicNameValuePair(province.getCode(), province.getName()));
            Log.e("TAg",province.getName()+"id"+province.getCode());
        }

        return ret;
    }


    /**
     * The first province with a matching code wins. It returns a new pair list of that province's
     * cities, or null when no province matches.
     */
    public ArrayList<BasicNameValuePair> getProvinceCityList(String provinceCode) {
        for (Province province:this.lst){
            if (province.getCode().equals(provinceCode)){
                return province.getCitys();
            }
        }
        return null;
    }


    public Province getProvince(String provinceCode) {
        for (Province province:this.lst){
            if (province.getCode().equals(provinceCode)){
                return province;
            }
        }
        return null;
    }

    /**
     * This is the live list. It holds the same objects as lst, but only those parsed by
     * addTestData.
     */
    public List<Province> getProvinceAndCode() {
        return list;
    }


    public class Province {
        private String name = "";
        private String code = "";
        private ArrayList<City> city;

        /**
         * Both constructors create an empty city list, so addCity never meets null.
         */
        public Province() {
            city = new ArrayList<City>();
        }
        public Province(String Name, String Code) {
            name = Name;
            code = Code;
            city = new ArrayList<City>();
        }

        public String getName() {
            return name;
        }

        public void setName(String value) {
            name = value;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String value) {
            code = value;
        }

        public void addCity(City givenCity) {
            city.add(givenCity);
        }

        public void addCity(String Name, String Code) {
            City thisCity = new City();
            thisCity.setName(Name);
            thisCity.setCode(Code);
            city.add(thisCity);
        }

        /**
         * The pairs are rebuilt on every call, so changing the returned list leaves the stored
         * cities untouched.
         */
        public ArrayList<BasicNameValuePair> getCitys() {
            ArrayList<BasicNameValuePair> ret =
                    new ArrayList<BasicNameValuePair>();
            for (City city1:city){
                ret.add(new BasicNameValuePair(city1.code, city1.name));
            }
            return ret;
        }
    }

    public class City{
        private String name = "";
        private String code = "";

        public String getName() {
            return name;
        }

        public void setName(String value) {
            name = value;
        }
        public String getCode() {
            return code;
        }

        public void setCode(String value) {
            code = value;
        }
    }
    public void add(Province province) {
        // add() goes only to lst, so getProvinceAndCode will not include this province.
        lst.add(province);
    }

    public ProvinceAndCity() {
        lst = new ArrayList<Province>();
        list = new ArrayList<Province>();
    }

    public void addTestData(Context context, AppGlobal appGlobal) {

        TPublic.addData(context, 0, 0, 0, 0,
                appGlobal);
        try {
            String baseJson = appGlobal.getBaseJson();
            Log.e("pandcity",baseJson+"");
            // Appending "" turns a null baseJson into the text "null". JSONObject rejects that
            // with a JSONException, which the outer catch takes, so nothing is added.
            JSONObject json = new JSONObject(baseJson + "");
            JSONObject province = json.getJSONObject("Provinces");
            JSONArray list = province.getJSONArray("List");
            for (int i = 0; i < list.length(); i++) {
                // A province is added only once it and all its cities are read; an unreadable
                // entry is skipped.
                try {
                    provinces = new Province();
                    JSONObject item = list.getJSONObject(i);
                    String Pname = item.getString("Name");
                    String Pid = item.getString("Id");
                    provinces.setName(Pname);
                    provinces.setCode(Pid);
                    JSONArray cities = item.getJSONArray("Cities");
                    for (int j = 0; j < cities.length(); j++) {
                        City citys = new City();
                        JSONObject itemCity = cities.getJSONObject(j);
                        String Cname = itemCity.getString("Name");
                        String CId = itemCity.getString("Id");
                        citys.setName(Cname);
                        citys.setCode(CId);
                        provinces.addCity(citys);
                    }
                    // Calling addTestData again appends every province a second time, and code
                    // lookups keep returning the first copy.
                    lst.add(provinces);
                    this.list.add(provinces);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        } catch (JSONException e) {
            // A missing Provinces or List key ends the method here, and the lists keep whatever
            // they already held.
            e.printStackTrace();
        }

    }
}
