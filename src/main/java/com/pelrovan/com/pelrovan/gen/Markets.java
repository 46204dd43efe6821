/*
 * Reports which of five known store apps are installed by probing the package manager for each
 * package name and joining the labels of the ones found with commas.
 */
package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.content.pm.PackageManager;

public class Markets {
    Context context;
    public static String PLAY_STORE_PN="com.android.vending";
    public static String CAFFE_BAZZAR_PN="com.farsitel.bazaar";
    public static String MYKET_PN="ir.mservices.market";
    public static String CANDO_PN="com.ada.market";
    public static String IRAN_APPS_PN="ir.tgbs.android.iranapp";

    public static String PLAY_STORE="PLAY_STORE";
    public static String CAFFE_BAZZAR="CAFFE_BAZZAR";
    public static String MYKET="MYKET";
    public static String CANDO="CANDO";
    public static String IRAN_APPS="IRAN_APPS";

    String separatore=",";

    /**
     * The installed app markets, comma separated; it must set context before isInstalled uses it.
     */
    public String installed(Context context){
    this.context=context;
        String res="";
        // Plain assignment works here because res is still empty, and later checks append. With
        // the first and fourth stores present, the result is PLAY_STORE,MYKET, with a trailing
        // comma, while the last label never gets one.
        if (isInstalled(PLAY_STORE_PN)){res=PLAY_STORE+separatore;}
        if (isInstalled(CAFFE_BAZZAR_PN)){res+=CAFFE_BAZZAR+separatore;}
        if (isInstalled(CANDO_PN)){res+=CANDO+separatore;}
        if (isInstalled(MYKET_PN)){res+=MYKET+separatore;}
        if (isInstalled(IRAN_APPS_PN)){res+=IRAN_APPS;}
        return res;
    }
    /**
     * A package counts as installed when getPackageInfo returns. Only NameNotFoundException marks
     * it absent, and other exceptions propagate to the caller.
     */
    private Boolean isInstalled(String Packagename){
        PackageManager pm=context.getPackageManager();
        boolean isInstalled=true;
        try {
            pm.getPackageInfo(Packagename, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled=false;
        }
        return (isInstalled);
    }
}
