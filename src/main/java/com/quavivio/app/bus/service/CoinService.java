package com.quavivio.app.bus.service;

import android.content.Context;

import com.quavivio.app.bus.bean.Response;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wallet requests for the pocket-balance screens. It sends them through RequestService and passes
 * every response on to its listeners (on the main thread, as RequestService delivers them).
 */
public class CoinService implements RequestService.ResponseCallback {

    public interface CoinServiceListener {
        void callback(Response response);
    }

    private static CoinService instance;

    private final RequestService requestService;
    private final List<CoinServiceListener> listeners = new CopyOnWriteArrayList<CoinServiceListener>();

    public static synchronized CoinService getInstance(Context context) {
        if (instance == null) {
            instance = new CoinService(context);
        }
        return instance;
    }

    private CoinService(Context context) {
        requestService = RequestService.getInstance(context);
    }

    public void addListener(CoinServiceListener listener) {
        // Registered again each time: RequestService drops its callbacks when it is destroyed.
        requestService.registerCallback(this);
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CoinServiceListener listener) {
        listeners.remove(listener);
    }

    /**
     * Creates a recharge order (requestType 1111); the reply holds a QuavivioPayRsp.
     */
    public int recharge(int type, String ticket, long amount, int payType, int payChannel, int rechargeType) {
        return requestService.requestRecharge(type, ticket, amount, payType, payChannel, rechargeType);
    }

    @Override
    public void callback(Response result) {
        for (CoinServiceListener listener : listeners) {
            listener.callback(result);
        }
    }
}
