/*
 * Turns an ad reply saved by WebService into public static fields that other code reads directly.
 * clear() restores the defaults. read(name) opens files/splash_ad/name and takes the first Image
 * element, or failing that the first HTML element, copying the text of its child tags into the
 * fields. read() uses a static Context set by the constructor, so an instance must be created
 * before the first read. Any exception, including a missing child tag, is reported through
 * ErrorReport and leaves the fields partly updated.
 */
package com.pelrovan.splash;

import android.content.Context;

import com.pelrovan.com.pelrovan.gen.ErrorReport;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class xml_parser {

	/**
	 * True only when the reply has neither an Image nor an HTML element; WebService uses it to
	 * skip reporting the download failure that follows.
	 */
	public static Boolean EMPTY_LIST = false;
	public static String ad_id_s = "000";
	/**
	 * clear() does not reset this field, so it keeps the last parsed value until a later read
	 * overwrites it.
	 */
	public static String intent_type_s = "view";
	public static String intent_s = "";
	public static String yes_btn_s = "";
	public static String no_btn_s = "";
	public static String dl_url_s = "";
	public static String type_s = "image";
	/**
	 * Kept as text; WebService.check_counter parses it as an integer, and an empty frequency tag
	 * leaves it "".
	 */
	public static String fre_s = "1";
	/**
	 * True only when the imageclick text is exactly "1"; text such as "true" gives false.
	 */
	public static Boolean clk_s = false;
	public static String package_s = "";
	
	/**
	 * Shared by every instance, so the most recently constructed one supplies the Context for
	 * read().
	 */
	static Context context;

	public xml_parser(Context con) {

		context = con;
	}

	/**
	 * Meant to run before each read(), so a failed or partial parse does not keep values from the
	 * previous ad.
	 */
	public static void clear() {

		ad_id_s = "000";
		intent_s = "";
		yes_btn_s = "";
		no_btn_s = "";
		dl_url_s = "";
		type_s = "image";
		fre_s = "1";
		clk_s = false;
		package_s = "";
		EMPTY_LIST = false;

	}

	public static void read(String xml_name) {

		try {
			File cacheDir = context.getFilesDir();

			File cacheFile = new File(cacheDir + "/splash_ad", xml_name);
			InputStream in = new FileInputStream(cacheFile);

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// refuse DOCTYPE declarations where the parser supports it (no external entities)
			try {
				// Parsers without this feature throw here; the error is ignored and parsing goes
				// ahead with only the entity setting below.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc;
			try {
				doc = db.parse(in, null);
			} finally {
				in.close();
			}
			// Merges adjacent text nodes, so item(0) of an element holds its whole text rather
			// than a fragment.
			doc.getDocumentElement().normalize();

			NodeList nodeLst = doc.getElementsByTagName("Image");
			// A reply such as <Ads></Ads> sets EMPTY_LIST and leaves every other field at the
			// value clear() gave it.
			if (nodeLst.getLength() == 0 && doc.getElementsByTagName("HTML").getLength() == 0)
				EMPTY_LIST = true;
			// An Image element takes priority, and the HTML branch is checked only when there is
			// none.
			if (nodeLst.getLength() > 0) {
				Node fstNode = nodeLst.item(0);
				type_s = "image";

				if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

					Element fstElmnt = (Element) fstNode;

					NodeList fstNmElmntID = fstElmnt
							.getElementsByTagName("adID");
					// If the reply lacks this tag, item(0) is null and the next call throws;
					// fields read before it keep their new values and the rest keep their
					// defaults.
					Element fstNmElmID = (Element) fstNmElmntID.item(0);
					NodeList fstID = fstNmElmID.getChildNodes();
					Node ID = fstID.item(0);
					// An empty element such as <adID/> has no child node and yields "".
					ad_id_s = (ID != null) ? ID.getNodeValue() : "";

					NodeList fstNmElmntLst = fstElmnt
							.getElementsByTagName("url");
					Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
					NodeList fstNm = fstNmElmnt.getChildNodes();
					Node data = fstNm.item(0);
					dl_url_s = (data != null) ? data.getNodeValue() : "";

					NodeList packNmElmntLst = fstElmnt
							.getElementsByTagName("package");
					Element packNmElmt = (Element) packNmElmntLst.item(0);
					NodeList packNm = packNmElmt.getChildNodes();
					Node pack = packNm.item(0);
					package_s = (pack != null) ? pack.getNodeValue() : "";

					NodeList typeNmElmntLst = fstElmnt
							.getElementsByTagName("intentType");
					Element typeNmElmt = (Element) typeNmElmntLst.item(0);
					NodeList typeNm = typeNmElmt.getChildNodes();
					Node type = typeNm.item(0);
					intent_type_s = (type != null) ? type.getNodeValue() : "";

					NodeList intNmElmntLst = fstElmnt
							.getElementsByTagName("intent");
					Element intNmElmt = (Element) intNmElmntLst.item(0);
					NodeList intNm = intNmElmt.getChildNodes();
					Node intent = intNm.item(0);
					intent_s = (intent != null) ? intent.getNodeValue() : "";

					Element yesElmt = (Element) fstElmnt.getElementsByTagName(
							"yes_button").item(0);
					NodeList yesNm = yesElmt.getChildNodes();
					Node yes = yesNm.item(0);
					yes_btn_s = (yes != null) ? yes.getNodeValue() : "";

					NodeList noNmElmntLst = fstElmnt
							.getElementsByTagName("no_button");
					Element noNmElmt = (Element) noNmElmntLst.item(0);
					NodeList noNm = noNmElmt.getChildNodes();
					Node no = noNm.item(0);
					no_btn_s = (no != null) ? no.getNodeValue() : "";

					NodeList freNmElmntLst = fstElmnt
							.getElementsByTagName("frequency");
					Element freNmElmt = (Element) freNmElmntLst.item(0);
					NodeList freNm = freNmElmt.getChildNodes();
					Node fre = freNm.item(0);
					fre_s = (fre != null) ? fre.getNodeValue() : "";

					NodeList clkNmElmntLst = fstElmnt
							.getElementsByTagName("imageclick");
					Element clkNmElmt = (Element) clkNmElmntLst.item(0);
					NodeList clkNm = clkNmElmt.getChildNodes();
					Node clk = clkNm.item(0);
					clk_s = clk != null && clk.getNodeValue().equals("1");

				}
			} else {
				// Reads the same child tags as the Image branch, marking the ad as html instead.
				NodeList nodeLst1 = doc.getElementsByTagName("HTML");
				if (nodeLst1.getLength() > 0) {
					Node fstNode_h = nodeLst1.item(0);
					type_s = "html";
					if (fstNode_h.getNodeType() == Node.ELEMENT_NODE) {

						Element fstElmnt = (Element) fstNode_h;

						NodeList fstNmElmntID = fstElmnt
								.getElementsByTagName("adID");
						Element fstNmElmID = (Element) fstNmElmntID.item(0);
						NodeList fstID = fstNmElmID.getChildNodes();
						Node ID = fstID.item(0);
						ad_id_s = (ID != null) ? ID.getNodeValue() : "";

						NodeList fstNmElmntLst = fstElmnt
								.getElementsByTagName("url");
						Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
						NodeList fstNm = fstNmElmnt.getChildNodes();
						Node data = fstNm.item(0);
						dl_url_s = (data != null) ? data.getNodeValue() : "";

						NodeList packNmElmntLst = fstElmnt
								.getElementsByTagName("package");
						Element packNmElmt = (Element) packNmElmntLst.item(0);
						NodeList packNm = packNmElmt.getChildNodes();
						Node pack = packNm.item(0);
						package_s = (pack != null) ? pack.getNodeValue() : "";

						NodeList typeNmElmntLst = fstElmnt
								.getElementsByTagName("intentType");
						Element typeNmElmt = (Element) typeNmElmntLst.item(0);
						NodeList typeNm = typeNmElmt.getChildNodes();
						Node type = typeNm.item(0);
						intent_type_s = (type != null) ? type.getNodeValue()
								: "";

						NodeList intNmElmntLst = fstElmnt
								.getElementsByTagName("intent");
						Element intNmElmt = (Element) intNmElmntLst.item(0);
						NodeList intNm = intNmElmt.getChildNodes();
						Node intent = intNm.item(0);
						intent_s = (intent != null) ? intent.getNodeValue()
								: "";

						Element yesElmt = (Element) fstElmnt
								.getElementsByTagName("yes_button").item(0);
						NodeList yesNm = yesElmt.getChildNodes();
						Node yes = yesNm.item(0);
						yes_btn_s = (yes != null) ? yes.getNodeValue() : "";

						NodeList noNmElmntLst = fstElmnt
								.getElementsByTagName("no_button");
						Element noNmElmt = (Element) noNmElmntLst.item(0);
						NodeList noNm = noNmElmt.getChildNodes();
						Node no = noNm.item(0);
						no_btn_s = (no != null) ? no.getNodeValue() : "";

						NodeList freNmElmntLst = fstElmnt
								.getElementsByTagName("frequency");
						Element freNmElmt = (Element) freNmElmntLst.item(0);
						NodeList freNm = freNmElmt.getChildNodes();
						Node fre = freNm.item(0);
						fre_s = (fre != null) ? fre.getNodeValue() : "";

						NodeList clkNmElmntLst = fstElmnt
								.getElementsByTagName("imageclick");
						Element clkNmElmt = (Element) clkNmElmntLst.item(0);
						NodeList clkNm = clkNmElmt.getChildNodes();
						Node clk = clkNm.item(0);
						clk_s = clk != null && clk.getNodeValue().equals("1");

					}

				}
			}

		} catch (Exception e) {
			
			
			// The report is sent even when only the file was missing because the earlier request
			// failed.
			ErrorReport exp = new ErrorReport(context);
			String[] params = { "parsing xml", e.toString(), "Splash" };
			exp.execute(params);
			e.printStackTrace();
		}
	}
}
