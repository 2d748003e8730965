/*
 * Callbacks that NetWork's handler invokes when a request starts and finishes.
 */
package cn.e9.network;

//网络事件监听
public interface NetWorkListener {

	void OnNetStart(int nState, Object obj);

	void OnNetFinish(int nErrCode, Object obj);

}
