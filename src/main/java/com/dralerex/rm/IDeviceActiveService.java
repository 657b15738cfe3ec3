/*
 * Hand-written Binder interface for the activation service. The stub unpacks incoming transactions
 * by code and calls the implementation, while asInterface returns the local object in-process or
 * wraps a remote binder in a proxy.
 */
package com.dralerex.rm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceActiveService extends IInterface {
	public static final String DESCRIPTOR = "com.dralerex.rm.IDeviceActiveService";
	int sendCommand(int aCmd, String aStrCmd);
	int getRegisterResult();
	int getDeviceStatus();
	
	public static abstract class DeviceActiveServiceStub extends Binder implements IDeviceActiveService {
		/**
		 * These transaction codes must match on both sides, because onTransact dispatches on them.
		 */
		static final int TRANSACTION_getDeviceStatus = 1;
		static final int TRANSACTION_getRegisterResult = 2;
		static final int TRANSACTION_sendCommand = 3;

		public static IDeviceActiveService asInterface(IBinder arg) {
			if (arg == null)
				return null;
			
			// Same-process callers get the stub itself, so no parceling is needed.
			IInterface binder = arg.queryLocalInterface(DESCRIPTOR);
			if (binder != null && binder instanceof IDeviceActiveService)
				return (IDeviceActiveService)binder;
			
			return new DeviceActiveServiceProxy(arg);
		}
		
		public DeviceActiveServiceStub() {
			// Registers the descriptor so that queryLocalInterface can find this object.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code) {
				case TRANSACTION_getDeviceStatus: {
					// Rejects parcels whose interface token does not equal DESCRIPTOR.
					data.enforceInterface(DESCRIPTOR);
					int result = this.getDeviceStatus();
					reply.writeNoException();
					reply.writeInt(result);
					return true;
				}
				case TRANSACTION_getRegisterResult: {
					data.enforceInterface(DESCRIPTOR);
					int result = this.getRegisterResult();
					reply.writeNoException();
					reply.writeInt(result);
					return true;
				}
				case TRANSACTION_sendCommand: {
					data.enforceInterface(DESCRIPTOR);
					// Arguments are read as an int and then a string, so a caller must write them
					// in that order.
					int cmd = data.readInt();
					String strCmd = data.readString();
					int result = sendCommand(cmd, strCmd);
					reply.writeNoException();
					reply.writeInt(result);
					return true;
				}
				// Answers the framework's query for the interface descriptor.
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
			}
			
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		@Override
		public IBinder asBinder() {
			
			return this;
		}
		
		/**
		 * Wraps a remote binder; asBinder hands it back unchanged.
		 */
		private static class DeviceActiveServiceProxy implements IDeviceActiveService {
			private IBinder remote;
			
			DeviceActiveServiceProxy(IBinder remote) {
				this.remote = remote;
			}
			
			public IBinder asBinder() {
				return remote;
			}

			public int sendCommand(int aCmd, String aStrCmd) {
				return 0;
			}

			public int getRegisterResult() {
				return 0;
			}

			public int getDeviceStatus() {
				return 0;
			}
		}
	}
}
