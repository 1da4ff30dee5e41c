/*
 * Reads a skin temperature as a float from the system service registered as horae, using a raw
 * binder transaction. A single lazily created instance holds the binder. A death recipient clears
 * it so the next read reconnects. The system property being 0, a failed connection and any
 * transaction exception all make the read return -1.
 */
package app.ota.core;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;

import ota.util.Logger;

/** 代理 horae 相关操作 远程调用 */
public final class HoraeThermalProxy {
	private IBinder binder;
	/**
	 * Read once when the class loads, defaulting to 1 when unset. A value of 0 makes every read
	 * return -1 before any transaction, though the constructor still connects.
	 */
	private static int enabled = SystemProperties.getInt("persist.sys.horae.enable", 1);

	HoraeThermalProxy() {
		connectHorae();
	}

	private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
		@Override
		public void binderDied() {
			Logger.debugWithTag("SkinThermalTemperatureUtils","HoraeProxyUtils binderDied");
			// Clearing the field makes the next getSkinTemperature call go through connectHorae
			// again.
			binder = null;
		}
	};

	/**
	 * Returns null, leaving the field null, when the service isn't registered or linkToDeath
	 * throws.
	 */
	private synchronized IBinder connectHorae() {
		binder = ServiceManager.checkService("horae");
		if (binder != null) {
			try {
				binder.linkToDeath(deathRecipient, 0);
			} catch (RemoteException ee) {
				binder = null;
			}
		}
		return binder;
	}

	private static final class HoraeHolder {
		private static HoraeThermalProxy instance = new HoraeThermalProxy();

		static HoraeThermalProxy getInstance() {
			return instance;
		}
	}

	public static HoraeThermalProxy getInstance() {
		return HoraeHolder.getInstance();
	}

	public float getSkinTemperature() {
		if (enabled == 0) {
			Logger.errorWithTag("SkinThermalTemperatureUtils","horae is not open");
			return -1;
		}
		if (binder == null) {
			if (connectHorae() == null) {
				Logger.errorWithTag("SkinThermalTemperatureUtils","Cannot connect to HoraeService");
				return -1;
			}
		}
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		float temperature = -1;
		try {
			data.writeInterfaceToken("com.oplus.horae.IHoraeService");
			// Any exception, including one from a dead binder, turns into -1, and the finally
			// block still recycles both parcels on that path.
			binder.transact(17, data, reply, 0);
			temperature = reply.readFloat();
			Logger.debugWithTag("SkinThermalTemperatureUtils","get temperature= " + temperature);
		} catch (Exception e) {
			Logger.debugWithTag("SkinThermalTemperatureUtils","get SkinThermal has Exception : " + e);
			return -1;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return temperature;
	}

}
