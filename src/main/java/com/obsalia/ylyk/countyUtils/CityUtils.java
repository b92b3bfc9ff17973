/*
 * Walks the XML once, top to bottom, and builds the tree by keeping the current province and city:
 * each cn joins the latest pn, and each d joins the latest cn.
 */
package com.obsalia.ylyk.countyUtils;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.obsalia.ylyk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Province, city and district lists from the app's R.xml.citys_weather: p (pn name, c cities),
 * c (cn name, d districts), d (text name, attribute zipcode).
 */
public class CityUtils {

	/**
	 * Returns the provinces in file order; on a parse error it returns those read so far.
	 */
	public static List<ProvinceModel> GetProvinceData(Context context) {
		List<ProvinceModel> provinces = new ArrayList<ProvinceModel>();
		XmlResourceParser parser = context.getResources().getXml(R.xml.citys_weather);
		try {
			ProvinceModel province = null;
			CityModel city = null;
			int eventType = parser.getEventType();
			while (eventType != XmlResourceParser.END_DOCUMENT) {
				if (eventType == XmlResourceParser.START_TAG) {
					String tag = parser.getName();
					if ("pn".equals(tag)) {
						province = new ProvinceModel(parser.nextText());
						provinces.add(province);
					} else if ("cn".equals(tag)) {
						city = new CityModel(parser.nextText());
						// A cn before any pn, or a d before any cn, throws here and ends the
						// parse.
						province.getCityList().add(city);
					} else if ("d".equals(tag)) {
						String zipcode = parser.getAttributeValue(null, "zipcode");
						// A d without zipcode gets an empty string, never null.
						city.getDistrictList().add(new DistrictModel(parser.nextText(),
								zipcode == null ? "" : zipcode));
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed on every path, errors included.
			parser.close();
		}
		return provinces;
	}
}
