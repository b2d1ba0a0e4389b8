/*
 * Chooses the BarcodeDecoder for the current device. The keyboard emulator is used when it is
 * enabled; otherwise the manufacturer string from Barcode2DSHardwareInfo_mtk is compared against
 * fixed names to select a vendor soft decoder. The factory is created eagerly, and its one
 * instance stores the latest choice in scanBarcode and returns it.
 */
package com.rscja.team.mtk.barcode.barcode2d;

import android.content.Context;
import android.util.Log;

import com.rscja.barcode.BarcodeDecoder;
import com.rscja.team.mtk.barcode.Barcode2DSHardwareInfo_mtk;
import com.rscja.team.mtk.utility.LogUtility_mtk;

public class Barcode2DFactory_mtk {

    private static Barcode2DFactory_mtk barcode2dFactory = new Barcode2DFactory_mtk();
    /**
     * Keeps the last decoder chosen. When no branch matches, it is not reset, so the earlier
     * decoder is returned again, or null if nothing has matched yet.
     */
    private BarcodeDecoder scanBarcode ;
    private String TAG = "Barcode2DFactory";
    private Context context;
    private Barcode2DFactory_mtk(){
        scanBarcode = null;
        context = null;
    }

    public static Barcode2DFactory_mtk getInstance(){
        return barcode2dFactory;
    }


    public BarcodeDecoder getBarcodeDecoder(){
        Log.v(TAG,Barcode2DSHardwareInfo_mtk.getCurrentHardwareManufactor()+"----getCurrentHardwareManufactor()");
        // This check comes first, so an enabled keyboard emulator wins even on hardware whose
        // manufacturer string would match a branch below.
        if(KeyboardEmulator2DDecoder_mtk.isEnable()){
            LogUtility_mtk.myLogDebug(TAG,"当前调用键盘助手!");
            scanBarcode  = KeyboardEmulator2DDecoder_mtk.getInstance();
        }
        else if(Barcode2DSHardwareInfo_mtk.getCurrentHardwareManufactor().equals("Zebra")){
            LogUtility_mtk.myLogDebug(TAG,"当前是斑马扫描头!");
            scanBarcode = Zebra2DSoftDecoder_mtk.getInstance();
        }
        else if(Barcode2DSHardwareInfo_mtk.getCurrentHardwareManufactor().equals("HONYWELL")){
            LogUtility_mtk.myLogDebug(TAG,"当前是霍尼扫描头!");
            scanBarcode = Honeywell2DSoftDecoder_mtk.getInstance();
        }
        else if(Barcode2DSHardwareInfo_mtk.getCurrentHardwareManufactor().equals("COASIA")){
            LogUtility_mtk.myLogDebug(TAG,"当前是擎亚扫描头!");
            scanBarcode = CoAsia2DSoftDecoder_mtk.getInstance();
        }
        else if(Barcode2DSHardwareInfo_mtk.getCurrentHardwareManufactor().equals("IDATA")){
            LogUtility_mtk.myLogDebug(TAG,"当前是Idata扫描头!");
            scanBarcode = Idata2DSoftDecoder_mtk.getInstance();
        }
        else if(Barcode2DSHardwareInfo_mtk.getCurrentHardwareManufactor().equals("NEWLAND")){
            LogUtility_mtk.myLogDebug(TAG,"当前新太路扫描头!");
            scanBarcode = DL2DSoftDecoder_mtk.getInstance();
        }else if(Barcode2DSHardwareInfo_mtk.getCurrentHardwareManufactor().equals("MOBYDATA")){
            LogUtility_mtk.myLogDebug(TAG,"当前是MOBYDATA扫描头!");
            scanBarcode = MobyDataDecoder_mtk.getInstance();
        }
        else if(Barcode2DSHardwareInfo_mtk.getCurrentHardwareManufactor().equals("CHAINWAY")){
            LogUtility_mtk.myLogDebug(TAG,"当前是CW扫描头!");
            scanBarcode = CW2DSoftDecoder_mtk.getInstance();
        }
        else {
            // Only logs; scanBarcode keeps whatever value it already had.
            LogUtility_mtk.myLogDebug(TAG,"未知的扫描头型号; 以后用于硬解码!");
        }

        return scanBarcode;
    }

}
