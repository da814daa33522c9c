/*
 * Shows the transfer query screen: onCreate inflates activity_transit_main and adds a new
 * TransferQueryFragment into its R.id.fragment container through a support fragment transaction.
 */
package com.quavivio.app.bus.activity;

import android.os.Bundle;

import com.quavivio.app.bus.R;
import com.quavivio.app.bus.fragment.TransferQueryFragment;

public class TransitMainActivity extends ExFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transit_main);
        TransferQueryFragment fragment = new TransferQueryFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).commit();
    }
}
