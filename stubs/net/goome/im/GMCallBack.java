// Stand-in for the goome IM SDK (net.goome.im, the maker's own IM client): the callback of calls that return no value.
package net.goome.im;

public interface GMCallBack {

	void onSuccess();

	void onError(GMError error);

	void onProgress(int progress, String status);
}
