package com.example.common_plugin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import plugins.PluginIds;

/**
 * The charging scanner: QRCodeActivity plus an entry view that switches to typing the charging gun
 * code by hand, carrying the same pluginKey and images.
 */
public class QRCodeChargeActivity extends QRCodeActivity {

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // findViewById gives null if the layout lacks this id, and the next line then throws.
      View inputEntry = this.findViewById(PluginIds.scanInputCode);
      inputEntry.setVisibility(View.VISIBLE);
      inputEntry.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            Intent intent = new Intent(QRCodeChargeActivity.this, InputCodeChargeActivity.class);
            // Extras are passed on under the same keys. A missing one goes on as null.
            intent.putExtra("pluginKey", QRCodeChargeActivity.this.getIntent().getStringExtra("pluginKey"));
            intent.putExtra("imgPath", QRCodeChargeActivity.this.getIntent().getStringExtra("imgPath"));
            intent.putExtra("backPath", QRCodeChargeActivity.this.getIntent().getStringExtra("backPath"));
            QRCodeChargeActivity.this.startActivity(intent);
            // The entry screen's scan icon opens a new scanner, so this one closes.
            QRCodeChargeActivity.this.finish();
         }
      });
   }
}
