package com.drarano.dcc.parser;

import com.drarano.dcc.master.data.WiFiData;
import com.drarano.dcc.utils.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XmlManager {

	Document doc;

	public XmlManager(Document doc) {
		super();
		this.doc = doc;
	}

	public String changePasswordInXml(String newPass) throws Exception {
		// item(0) is null when no password node exists, so the next line then throws a
		// NullPointerException.
		Node pass = doc.getElementsByTagName("password").item(0);
		pass.setTextContent(newPass);
		return Utils.DocumentToString(doc);
	}

	public WiFiData getWifiDataFromXml(int radioIndex) {
		WiFiData data = new WiFiData();
		data.setSSID(doc.getElementsByTagName("ssid").item(radioIndex)
				.getTextContent());
		data.setAuthMode(doc.getElementsByTagName("authtype").item(radioIndex)
				.getTextContent());
		// ssid and authtype use the index as given, but key clamps every nonzero index to 1. For
		// example, index 2 reads ssid item 2 and key item 1.
		if (radioIndex != 0)
			radioIndex = 1;
		data.setWPAPSK(doc.getElementsByTagName("key").item(radioIndex)
				.getTextContent());
		return data;
	}

	/**
	 * Method changed ssid, key, authtype, encrtype, active in one radio 0 - 2,4G; 1 -
	 * 5G
	 * */
	public String changeWifiValuesInXml(WiFiData data, int radioIndex)
			throws Exception {
		String active = "1";
		// key and active have one node per radio, so both take every nonzero index clamped to
		// 1, whether the radio is switched on or off.
		int phyIndex = radioIndex;
		if (phyIndex != 0)
			phyIndex = 1;
		if (data.isRadio()) {
			doc.getElementsByTagName("ssid").item(radioIndex)
					.setTextContent(data.getSSID());
			doc.getElementsByTagName("authtype").item(radioIndex)
					.setTextContent(data.getAuthMode());
			doc.getElementsByTagName("encrtype").item(radioIndex)
					.setTextContent(data.getEncType());
			doc.getElementsByTagName("key").item(phyIndex)
					.setTextContent(data.getWPAPSK());
		} else
			active = "0";
		doc.getElementsByTagName("active").item(phyIndex)
				.setTextContent(active);
		return Utils.DocumentToString(doc);
	}

	public String getResultFromResponse() {
		return doc.getElementsByTagName("result").item(0).getTextContent();

	}

	/**
	 * 5G support is inferred only from a third ssid node existing. item(2) is null otherwise, and
	 * the resulting exception yields false.
	 */
	public boolean is5GSupported() {
		boolean is = true;
		try {
			// fails when there is no third ssid node
			doc.getElementsByTagName("ssid").item(2)
					.getTextContent();

		} catch (Exception e) {
			is = false;
		}
		return is;
	}

}
