/*
 * Purchase screen: onCreate shows the texts and wires both buttons to onClick. Subscribe sends the
 * billing request for the product id, and only when that returns true does writePurchaseXML record
 * a subscription valid for one year. If the write succeeds, MainActivity starts and this screen
 * finishes; otherwise the screen stays and shows a failure text. No closes the screen without
 * recording anything.
 */
package com.college.ClockPro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.SmartUtils.LogUtils;
import com.college.Globals.Globals;
import com.college.billing.BillingStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The purchase screen, opened by MainActivity.checkPurchase when no valid subscription is recorded.
 * Subscribe asks billing for R.string.ProductId; when paid, the subscription is recorded in purchase.xml
 * (read by MainActivity.readPurchaseXML) and the main screen opens again.
 */
public class purchaseV3 extends Activity implements OnClickListener {
    private static final String CLASS_TAG = "purchaseV3";

    /**
     * Kept so onClick can replace the subscription text with the failure message.
     */
    private TextView mSubText;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase);

        ((TextView) findViewById(R.id.txtTeamName)).setText(getString(R.string.team_name));
        mSubText = (TextView) findViewById(R.id.txtSubText);
        mSubText.setText(getString(R.string.subscription_yearly));

        ((Button) findViewById(R.id.btnSubscribe)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnNo)).setOnClickListener(this);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.btnNo) {
            finish();
        } else if (v.getId() == R.id.btnSubscribe) {
            // With &&, the file is written only after billing returns true, and a failed write
            // also counts as not completed.
            if (BillingStandIn.requestSubscription(getString(R.string.ProductId)) && writePurchaseXML()) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                mSubText.setText("Subscription not completed.");
            }
        }
    }

    /**
     * Records a one-year subscription in purchase.xml where MainActivity.readPurchaseXML reads it.
     */
    private boolean writePurchaseXML() {
        // Globals.deviceXMLPath, the package name and "/files/" make up the directory. mkdirs
        // creates it and any missing parents, and changes nothing when it already exists.
        File dir = new File(Globals.deviceXMLPath + getPackageName() + "/files/");
        dir.mkdirs();
        Calendar expire = Calendar.getInstance();
        // One year from the moment of purchase.
        expire.add(Calendar.YEAR, 1);
        // Locale.ENGLISH keeps the digits and layout the same on every device, giving the
        // yyyy-MM-dd form purchaseXMLHandler's entries carry.
        String expireDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(expire.getTime());
        // The attributes are the ones purchaseXMLHandler reads; time is the write time in epoch
        // milliseconds.
        String xml = "<purchases><purchase type=\"sub\" expireDate=\"" + expireDate + "\" appInstanceId=\""
                + Globals.appInstanceId + "\" time=\"" + System.currentTimeMillis() + "\"/></purchases>";
        try {
            // FileOutputStream replaces the whole file, so only the latest purchase is kept.
            FileOutputStream out = new FileOutputStream(new File(dir, Globals.purchaseListXML));
            try {
                out.write(xml.getBytes("UTF-8"));
            } finally {
                // Closed in finally, so a failed write still releases the file.
                out.close();
            }
            return true;
        } catch (Exception e) {
            LogUtils.error(CLASS_TAG, "Error writing " + Globals.purchaseListXML, e);
            // Any failure makes onClick report the subscription as not completed.
            return false;
        }
    }
}
