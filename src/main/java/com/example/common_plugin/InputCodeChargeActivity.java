/*
 * Screen where the user types a charging gun code by hand instead of scanning it. The pluginKey,
 * imgPath and backPath extras it receives are passed on unchanged when the user switches to
 * QRCodeChargeActivity, and pluginKey is attached to the result. A non-empty trimmed code is sent
 * through ResultSender with state 1, and then the screen closes. ResultReporter is told state 1
 * when the screen is created and state 2 when it is destroyed, which also happens after a code is
 * sent or the user switches screens.
 */
package com.example.common_plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import plugins.ResultSender;
import plugins.PluginColors;
import plugins.PluginIds;
import plugins.PluginLayouts;
import plugins.ResultReporter;

import java.util.HashMap;
import java.util.Map;

public class InputCodeChargeActivity extends Activity {
   private TextView confirmButton;
   private EditText codeInput;
   private ImageView qrButton;
   private ImageView closeButton;
   private Activity activity;
   private String pluginKey = "";
   private String imgPath = "";
   private String backPath = "";
   /**
    * Reused for each result and cleared first, so no entry from an earlier send remains.
    */
   private Map<String, Object> resultMap = new HashMap<>();

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Window window = this.getWindow();
      // setStatusBarColor takes effect only while the window draws the status bar background.
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(ContextCompat.getColor(this, PluginColors.statusBar));
      this.setContentView(PluginLayouts.inputCodeCharge);
      this.closeButton = this.findViewById(PluginIds.inputBack);
      this.qrButton = this.findViewById(PluginIds.inputScan);
      this.confirmButton = this.findViewById(PluginIds.inputConfirm);
      this.codeInput = this.findViewById(PluginIds.inputCode);
      this.activity = this;
      // getStringExtra returns null when the caller did not supply the extra, which replaces the
      // empty-string defaults above.
      this.pluginKey = this.getIntent().getStringExtra("pluginKey");
      this.imgPath = this.getIntent().getStringExtra("imgPath");
      this.backPath = this.getIntent().getStringExtra("backPath");
      this.closeButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            InputCodeChargeActivity.this.finish();
         }
      });
      this.qrButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            Intent intent = new Intent(activity, QRCodeChargeActivity.class);
            intent.putExtra("pluginKey", pluginKey);
            intent.putExtra("imgPath", imgPath);
            intent.putExtra("backPath", backPath);
            activity.startActivity(intent);
            // Finishing here means that closing the scan screen does not return to this one.
            InputCodeChargeActivity.this.finish();
         }
      });
      this.confirmButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            // Trimming means input made only of spaces counts as empty and shows the prompt
            // instead of sending.
            String code = codeInput.getText().toString().trim();
            Log.e("TAG", "onClick:========= " + code);
            if (code.length() > 0) {
               resultMap.clear();
               resultMap.put("pluginKey", pluginKey);
               resultMap.put("state", 1);
               resultMap.put("msg", "扫描成功");
               resultMap.put("result", code);
               ResultSender.sendEventData(resultMap);
               InputCodeChargeActivity.this.finish();
            } else {
               Toast.makeText(activity, "请输入充电枪编码", Toast.LENGTH_SHORT).show();
            }

         }
      });
      // Reported on every creation, so listeners can pair it with the state 2 sent from onDestroy.
      Map<String, Object> stateMap = new HashMap<>();
      stateMap.put("state", 1);
      stateMap.put("msg", "");
      stateMap.put("result", "");
      ResultReporter.sendEventData(stateMap);
   }

   protected void onDestroy() {
      super.onDestroy();
      Map<String, Object> stateMap = new HashMap<>();
      stateMap.put("state", 2);
      stateMap.put("msg", "");
      stateMap.put("result", "");
      ResultReporter.sendEventData(stateMap);
   }
}
