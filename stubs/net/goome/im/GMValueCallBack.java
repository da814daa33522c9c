// Stand-in for the goome IM SDK (net.goome.im, the maker's own IM client): the callback of calls that return a value.
package net.goome.im;

public interface GMValueCallBack<T> {

	void onSuccess(T value);

	void onError(GMError error);
}
