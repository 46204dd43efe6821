/*
 * Reads a saved ad-list XML file from list_ad into parallel static lists, one entry per ad
 * element, so index j in every list describes the same ad. Callers call clear and then read;
 * WebService then walks dl_url_s by index. read takes its files directory from the static context,
 * which is set only by constructing an instance, so an instance must exist before read is called.
 */
package com.pelrovan.list;

import android.content.Context;

import com.pelrovan.com.pelrovan.gen.ErrorReport;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class xml_parser {
    /**
     * These lists are parallel and grow together in document order of the ad elements.
     */
    public static ArrayList<String> ad_id_s = new ArrayList<String>();
    public static ArrayList<String> intent_type_s = new ArrayList<String>();
    public static ArrayList<String> intent_s = new ArrayList<String>();
    public static ArrayList<String> dl_url_s = new ArrayList<String>();
    public static ArrayList<String> title_s = new ArrayList<String>();
    public static ArrayList<String> msg_s = new ArrayList<String>();
    public static ArrayList<String> click_s = new ArrayList<String>();
    /**
     * True after a read that found no ad elements; clear resets it to false.
     */
    public static Boolean EMPTY_LIST = false;


    /**
     * Shared by all static calls; each constructor call replaces it.
     */
    static Context context;

    public xml_parser(Context ctx) {
        context = ctx;
    }

    public static void clear() {
        ad_id_s.clear();
        intent_s.clear();
        intent_type_s.clear();
        dl_url_s.clear();
        title_s.clear();
        msg_s.clear();
        click_s.clear();
        EMPTY_LIST = false;
    }


    /**
     * Appends one entry to each list per ad element, taking the text of the first matching child
     * tag, or "" when that tag has no child node. Any failure is reported and ends the read.
     */
    public static void read(String xml_name) {
        try {
            File cacheDir = context.getFilesDir();
            File cacheFile = new File(cacheDir + "/list_ad", xml_name);
            InputStream in = new FileInputStream(cacheFile);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // do not expand entity references from the downloaded document
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder db = dbFactory.newDocumentBuilder();
            Document doc;
            try {
                // The input stream is closed in finally whether or not parsing succeeds.
                doc = db.parse(in, null);
            } finally {
                in.close();
            }
            // normalize merges adjacent text nodes, so item(0) below holds the element's whole
            // plain text.
            doc.getDocumentElement().normalize();
            NodeList nodeLst = doc.getElementsByTagName("ad");
            // Zero ads sets the flag; the loop below then adds nothing.
            if (nodeLst.getLength() == 0) {
                EMPTY_LIST = true;
            }

            for (int s = 0; s < nodeLst.getLength(); s++) {
                Node fstNode = nodeLst.item(s);

                if (fstNode.getNodeType() == Node.ELEMENT_NODE) {

                    Element fstElmnt = (Element) fstNode;
                    // getElementsByTagName searches all descendants, and item(0) is the first
                    // match in document order.
                    NodeList fstNmElmntID = fstElmnt.getElementsByTagName("adID");
                    Element fstNmElmtID = (Element) fstNmElmntID.item(0);
                    NodeList fstID = fstNmElmtID.getChildNodes();
                    Node ID = fstID.item(0);
                    // An empty adID element has no child node and is stored as "".
                    xml_parser.ad_id_s.add(ID !=null? ID.getNodeValue():"");
                    // download image link
                    NodeList fstNmElmntLst = fstElmnt.getElementsByTagName("image");
                    Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
                    NodeList fstNm = fstNmElmnt.getChildNodes();
                    Node data = fstNm.item(0);
                    xml_parser.dl_url_s.add(data !=null? data.getNodeValue():"");
                    // intent type
                    NodeList typeNmElmntLst = fstElmnt.getElementsByTagName("intentType");
                    Element typeNmElmt = (Element) typeNmElmntLst.item(0);
                    NodeList typeNm = typeNmElmt.getChildNodes();
                    Node type = typeNm.item(0);
                    xml_parser.intent_type_s.add(type !=null? type.getNodeValue():"");

                    // intent
                    NodeList intNmElmntLst = fstElmnt.getElementsByTagName("intent");
                    Element intNmElmt = (Element) intNmElmntLst.item(0);
                    NodeList intNm = intNmElmt.getChildNodes();
                    Node intentNode = intNm.item(0);
                    xml_parser.intent_s.add(intentNode !=null? intentNode.getNodeValue():"");
                    // Title
                    NodeList titleNmElmntLst = fstElmnt.getElementsByTagName("title");
                    Element titleNmElmt = (Element) titleNmElmntLst.item(0);
                    NodeList titleNm = titleNmElmt.getChildNodes();
                    Node title = titleNm.item(0);
                    xml_parser.title_s.add(title !=null? title.getNodeValue():"");
                    // messages
                    NodeList msg_lst = fstElmnt.getElementsByTagName("message");
                    Element msgElmt = (Element) msg_lst.item(0);
                    NodeList msgNm = msgElmt.getChildNodes();
                    Node msg = msgNm.item(0);
                    xml_parser.msg_s.add(msg !=null? msg.getNodeValue():"");
                    // icon
                    NodeList iconNmElmntLst = fstElmnt.getElementsByTagName("icon");
                    Element iconNmElmt = (Element) iconNmElmntLst.item(0);
                    NodeList iconNm = iconNmElmt.getChildNodes();
                    Node icon = iconNm.item(0);
                    // The icon text is stored in click_s.
                    xml_parser.click_s.add(icon !=null? icon.getNodeValue():"");

                }

            }

        } catch (Exception e) {
            // A missing tag makes item(0) null and throws here, so the remaining ads are skipped
            // while entries already added for that ad stay in place.
            ErrorReport exp = new ErrorReport(context);
            String[] params = {"parsing xml", e.toString(), "AppList"};
            exp.execute(params);
            e.printStackTrace();
        }
    }

}
