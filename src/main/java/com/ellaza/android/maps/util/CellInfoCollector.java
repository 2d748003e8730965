/*
 * Collects telephony facts into ScanStore's static fields: the operator, device and SIM
 * identifiers, the serving cell and the neighbouring cells. The constructor records them once and
 * then registers a PhoneStateListener. On each cell location change the listener refreshes the
 * identifiers if the operator is still empty, records the new cell and neighbours, saves
 * ScanStore's data and asks WifiCacheUpdater to update. A signal strength change only stores the
 * asu value.
 */
package com.ellaza.android.maps.util;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.lang.reflect.Method;
import java.util.List;

public final class CellInfoCollector{
	
	public static CellInfoCollector instance = null;

	public Context context = null;

	TelephonyManager telephonyManager;

	public CellInfoCollector(Context context) {
		final CellInfoCollector collector = this;
		this.context = context;
		// Any exception stops setup silently; because listen is the last call, an earlier failure
		// also means no later updates arrive.
		try {
			telephonyManager = (TelephonyManager) this.context
					.getSystemService(Context.TELEPHONY_SERVICE);
			/**
			 * 获取运营商、设备号等固定信息
			 **/
			ScanStore.simOperator = telephonyManager.getSimOperator();
			ScanStore.deviceId = telephonyManager.getDeviceId();
			ScanStore.simSerialNumber = telephonyManager.getSimSerialNumber();
			recordCellLocation(telephonyManager.getCellLocation());
			/**
			 * 获取邻近基站的cid和rssi
			 **/
			recordNeighboringCells(telephonyManager);
			telephonyManager.listen(new PhoneStateListener() {
				public void onServiceStateChanged(ServiceState serviceState) {

				}

				public void onCellLocationChanged(CellLocation location) {
					// The identifiers are fetched again only while the operator is null or empty.
					if (ScanStore.simOperator == null
							|| "".equals(ScanStore.simOperator)) {
						collector.telephonyManager = (TelephonyManager) collector.context
								.getSystemService(Context.TELEPHONY_SERVICE);
						/**
						 * 获取运营商、设备号等固定信息
						 **/
						ScanStore.simOperator = collector.telephonyManager
								.getSimOperator();
						ScanStore.deviceId = collector.telephonyManager.getDeviceId();
						ScanStore.simSerialNumber = collector.telephonyManager
								.getSimSerialNumber();
					}
					recordCellLocation(location);
					/**
					 * 获取邻近基站的cid和rssi
					 **/
					recordNeighboringCells(collector.telephonyManager);
					
					// Saving comes after the refresh, so the stored scan data includes the new
					// cell.
					ScanStore.save(
							collector.context,
							ScanStore.getScanData());
					// 启动更新
					WifiCacheUpdater.getInstance(collector.context)
							.update();

				}

				public void onSignalStrengthChanged(int asu) {
					ScanStore.signalStrength = asu;
				}
			}, PhoneStateListener.LISTEN_SERVICE_STATE
					| PhoneStateListener.LISTEN_CELL_LOCATION
					| PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
		} catch (Exception e) {
		}
	}

	/**
	 * A null location changes nothing, isGsm included. For GSM, cid and lac are stored; any other
	 * type clears isGsm, and CDMA data is read only on ECLAIR or later.
	 */
	static void recordCellLocation(final CellLocation cl) {
		if (cl != null)
			if (cl instanceof GsmCellLocation) {
				ScanStore.isGsm = true;
				GsmCellLocation gcl = (GsmCellLocation) cl;
				ScanStore.cid = gcl.getCid();
				ScanStore.lac = gcl.getLac();
			} else {
				ScanStore.isGsm = false;
				if (DeviceInfo.sdkVersion >= android.os.Build.VERSION_CODES.ECLAIR
						&& "android.telephony.cdma.CdmaCellLocation"
								.equals(cl.getClass().getName())) {
					// The CDMA getters are called by reflection after a class-name check, so the
					// code never refers to the CDMA class directly. Errors and exceptions are
					// swallowed; fields read before a failure keep their new values and the rest
					// keep their old ones.
					try {
						Method methodSystemId = cl.getClass().getMethod(
								"getSystemId");
						if (methodSystemId != null) {
							ScanStore.cdmaSystemId = (Integer) methodSystemId
									.invoke(cl);
						}
						Method methodBaseStationId = cl.getClass().getMethod(
								"getBaseStationId");
						if (methodBaseStationId != null) {
							ScanStore.cdmaBaseStationId = (Integer) methodBaseStationId
									.invoke(cl);
						}
						Method methodNetworkId = cl.getClass().getMethod(
								"getNetworkId");
						if (methodNetworkId != null) {
							ScanStore.cdmaNetworkId = (Integer) methodNetworkId
									.invoke(cl);
						}
						Method methodBaseStationLongitude = cl.getClass()
								.getMethod("getBaseStationLongitude");
						if (methodBaseStationLongitude != null) {
							ScanStore.cdmaBaseStationLongitude = (Integer) methodBaseStationLongitude
									.invoke(cl);
						}
						Method methodBaseStationLatitude = cl.getClass()
								.getMethod("getBaseStationLatitude");
						if (methodBaseStationLatitude != null) {
							ScanStore.cdmaBaseStationLatitude = (Integer) methodBaseStationLatitude
									.invoke(cl);
						}
					} catch (Error e) {
					} catch (Exception e) {
					}
				}
			}
	}

	static void recordNeighboringCells(TelephonyManager tm) {
		if (tm != null) {
			List<NeighboringCellInfo> nearCells = tm.getNeighboringCellInfo();
			StringBuilder strBld = new StringBuilder();
			if (nearCells != null && nearCells.size() > 0) {
				for (NeighboringCellInfo nci : nearCells) {
					// lac stays -1 when getLac cannot be found or called.
					int lac = -1;
					try {
						Class clazz = nci.getClass();
						if (clazz != null) {
							Method method = clazz.getMethod("getLac");
							if (method != null) {
								Object obj = method.invoke(nci);
								if (obj != null)
									lac = (Integer) obj;
							}
						}
					} catch (Exception e) {
							lac = -1;
					}
					// Each neighbour adds 'operator,imsi,lac,cid,rssi|'; with operator 'A', a null
					// imsi, lac 12, cid 34 and rssi 5 that is 'A,null,12,34,5|'.
					strBld.append(ScanStore.simOperator)
							.append(",")
							.append(ScanStore.imsi)
							.append(",").append(lac).append(",")
							.append(nci.getCid()).append(",").append(nci.getRssi())
							.append("|");
				}
			}

			// A null or empty neighbour list stores an empty string, replacing the previous value;
			// a null manager leaves the field untouched.
			ScanStore.neighboringCells = strBld.toString();
		}
	}
}
