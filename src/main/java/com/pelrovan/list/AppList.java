/*
 * Starts a background WebService when constructed, and Display later opens MainActivity for the ad
 * at the static index, passing its image name, XML name and shared identity.
 */
package com.pelrovan.list;

import android.content.Context;
import android.content.Intent;

public class AppList {
    static int index;
    Context context;
    public static String identity="";
    public AppList(Context context){
        this.context=context;
        // Resetting index makes Display use img0.jpg and xml0.xml, the image name LoadImg polls
        // for at position 0.
        index=0;
        xml_parser.context=context;
        WebService webService=new WebService(context,1);
        webService.execute();


    }
    public void set_identity(String id){
       identity=id;
    }
    public final void Display(){
        Intent intent=new Intent(context,MainActivity.class);
        intent.putExtra("img_name","list_ad/img" + index + ".jpg");
        intent.putExtra("xml_name","xml" + index + ".xml");
        intent.putExtra("identity",identity);
        // This flag is required when context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


}
