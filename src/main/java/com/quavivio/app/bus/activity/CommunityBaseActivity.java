/*
 * Base activity that, on creation, gets a RequestService for itself and registers as its response
 * callback, then unregisters when destroyed; the callback is empty here for subclasses to
 * override.
 */
package com.quavivio.app.bus.activity;

import android.os.Bundle;

import com.quavivio.app.bus.bean.Response;
import com.quavivio.app.bus.service.RequestService;

public class CommunityBaseActivity extends ExFragmentActivity implements RequestService.ResponseCallback{

    public RequestService requestService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestService = RequestService.getInstance(this);
        requestService.registerCallback(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the service from calling back into a destroyed activity.
        if (requestService != null) {
            requestService.unregisterCallback(this);
        }
    }

    /**
     * No-op default; subclasses override this to handle responses.
     */
    @Override
    public void callback(Response response) {

    }
}
