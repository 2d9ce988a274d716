/*
 * Binder interface to a remote cast service: registering a callback, switching to mirroring,
 * reading the mirror device info, reporting player state, sending phone info to the TV and reading
 * a DLNA id. A caller turns an IBinder into this interface with Stub.asInterface. In the same
 * process this gives the local Stub object itself; otherwise it gives a Proxy that writes each
 * call into a Parcel under a transaction code. Stub.onTransact reads the same fields in the same
 * order and writes the reply. When transact returns false, a Proxy call goes instead to the
 * process-wide default implementation, if one was installed through setDefaultImpl.
 */
package com.xiaomi.misdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMiplayCastService extends IInterface {

	public abstract class Stub extends Binder implements IMiplayCastService {
		/**
		 * Interface token that every Proxy call writes and every onTransact case checks with
		 * enforceInterface. The same literal is repeated throughout the file, so all copies must
		 * change together.
		 */
		private static final String DESCRIPTOR = "com.xiaomi.misdk.IMiplayCastService";
		/**
		 * Each code must match the number its Proxy method passes to transact and the case in
		 * onTransact, which uses the plain numbers 1 to 7 rather than these constants.
		 */
		static final int TRANSACTION_getDlnaUUID = 7;
		static final int TRANSACTION_getMirrorCastDevInfo = 4;
		static final int TRANSACTION_onCurrentPlayerState = 5;
		static final int TRANSACTION_registerCallback = 1;
		static final int TRANSACTION_removeCallback = 2;
		static final int TRANSACTION_sendMsgToTV = 6;
		static final int TRANSACTION_switchCastToMirror = 3;

		public static IMiplayCastService getDefaultImpl() {
			return Proxy.sDefaultImpl;
		}

		public Stub() {
			// Registering this object under the descriptor lets queryLocalInterface find it, so
			// asInterface skips parceling for callers in the same process.
			this.attachInterface(this, "com.xiaomi.misdk.IMiplayCastService");
		}

		/**
		 * A null binder gives null. A binder whose local interface is this type is cast and used
		 * directly. Any other binder is wrapped in a new Proxy on every call.
		 */
		public static IMiplayCastService asInterface(IBinder binder) {
			IMiplayCastService service;
			if (binder == null) {
				service = null;
			} else {
				IInterface localInterface = binder.queryLocalInterface("com.xiaomi.misdk.IMiplayCastService");
				if ((localInterface == null) || (!(localInterface instanceof IMiplayCastService))) {
					service = new Proxy(binder);
				} else {
					service = ((IMiplayCastService) localInterface);
				}
			}
			return service;
		}

		public static boolean setDefaultImpl(IMiplayCastService impl) {
			// The default can be installed only once, and a second call throws even if it passes
			// null. Passing null before any default exists returns false and leaves it unset.
			if (Proxy.sDefaultImpl != null) {
				throw new IllegalStateException("setDefaultImpl() called twice");
			} else {
				if (impl != null) {
					Proxy.sDefaultImpl = impl;
					return true;
				} else {
					return false;
				}
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			boolean handled;
			int sentFlag = 0;
			// Each case checks the token, then reads arguments in the order the Proxy wrote them.
			// It writes the no-exception header before any result, because the Proxy calls
			// readException before reading results.
			switch (code) {
				case 1:
					data.enforceInterface("com.xiaomi.misdk.IMiplayCastService");
					this.registerCallback(IMiplayCastServiceCallback.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					handled = true;
					break;
				case 2:
					data.enforceInterface("com.xiaomi.misdk.IMiplayCastService");
					this.removeCallback();
					reply.writeNoException();
					handled = true;
					break;
				case 3:
					data.enforceInterface("com.xiaomi.misdk.IMiplayCastService");
					int mirrorResult = this.switchCastToMirror();
					reply.writeNoException();
					reply.writeInt(mirrorResult);
					handled = true;
					break;
				case 4:
					data.enforceInterface("com.xiaomi.misdk.IMiplayCastService");
					CastDevInfo mirrorCastDevInfo = this.getMirrorCastDevInfo();
					reply.writeNoException();
					// A nullable result is sent as a presence int, 0 for null and 1 for present,
					// followed by the object's fields only when it is present.
					if (mirrorCastDevInfo == null) {
						reply.writeInt(0);
					} else {
						reply.writeInt(1);
						mirrorCastDevInfo.writeToParcel(reply, 1);
					}
					handled = true;
					break;
				case 5:
					boolean playerState;
					data.enforceInterface("com.xiaomi.misdk.IMiplayCastService");
					// Any non-zero int is read as true, matching the Proxy's 1/0 encoding.
					if (data.readInt() == 0) {
						playerState = false;
					} else {
						playerState = true;
					}
					this.onCurrentPlayerState(playerState);
					reply.writeNoException();
					handled = true;
					break;
				case 6:
					data.enforceInterface("com.xiaomi.misdk.IMiplayCastService");
					// A presence int of 0 passes null to sendMsgToTV; any other value reads a
					// PhoneDevInfo from the rest of the parcel.
					boolean sent = this.sendMsgToTV(data.readInt() == 0 ? null : PhoneDevInfo.CREATOR.createFromParcel(data));
					reply.writeNoException();
					if (sent) {
						sentFlag = 1;
					}
					reply.writeInt(sentFlag);
					handled = true;
					break;
				case 7:
					data.enforceInterface("com.xiaomi.misdk.IMiplayCastService");
					String dlnaUUID = this.getDlnaUUID();
					reply.writeNoException();
					reply.writeString(dlnaUUID);
					handled = true;
					break;
				// Answers with the descriptor string alone, without checking an interface token.
				case 1598968902:
					reply.writeString("com.xiaomi.misdk.IMiplayCastService");
					handled = true;
					break;
				default:
					// Codes not listed here are handled by Binder's own onTransact.
					handled = super.onTransact(code, data, reply, flags);
					break;
			}
			return handled;
		}

		private static class Proxy implements IMiplayCastService {
			private IBinder mRemote;
			/**
			 * A static field, so one default implementation serves every Proxy instance in the
			 * process.
			 */
			public static IMiplayCastService sDefaultImpl;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}


			public String getInterfaceDescriptor() {
				return "com.xiaomi.misdk.IMiplayCastService";
			}

			@Override
			public String getDlnaUUID() throws RemoteException {
				String result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.xiaomi.misdk.IMiplayCastService");
					// The call goes to the default only when transact returns false and a default
					// is set. Otherwise readException rethrows any exception the remote side
					// wrote, and then the string is read.
					if (!this.mRemote.transact(7, data, reply, 0) && getDefaultImpl() != null) {
						result = getDefaultImpl().getDlnaUUID();
					} else {
						reply.readException();
						result = reply.readString();
					}
					return result;
				} finally {
					// Recycling in finally returns both parcels to the pool even when
					// readException or the default throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public CastDevInfo getMirrorCastDevInfo() throws RemoteException {
				CastDevInfo result;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.xiaomi.misdk.IMiplayCastService");
					if (!this.mRemote.transact(4, data, reply, 0) && getDefaultImpl() != null) {
						return getDefaultImpl().getMirrorCastDevInfo();
					} else {
						reply.readException();
						// Reads the presence int written by onTransact; 0 gives null, so callers
						// must handle a missing device info.
						if (reply.readInt() != 0) {
							result = CastDevInfo.CREATOR.createFromParcel(reply);
						} else {
							result = null;
						}
					}
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onCurrentPlayerState(boolean state) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.xiaomi.misdk.IMiplayCastService");
					data.writeInt(state ? 1 : 0);
					// The condition is the inverse of the one in getDlnaUUID, with the same
					// result: the default is used only when transact fails and a default exists.
					if (this.mRemote.transact(5, data, reply, 0) || Stub.getDefaultImpl() == null) {
						reply.readException();
					} else {
						Stub.getDefaultImpl().onCurrentPlayerState(state);
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void registerCallback(IMiplayCastServiceCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.xiaomi.misdk.IMiplayCastService");
					// A null callback is sent as a null binder, which the Stub side turns back
					// into null through IMiplayCastServiceCallback.Stub.asInterface.
					IBinder callbackBinder = callback != null ? callback.asBinder() : null;
					data.writeStrongBinder(callbackBinder);
					if (this.mRemote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
						reply.readException();
					} else {
						Stub.getDefaultImpl().registerCallback(callback);
					}

				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void removeCallback() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.xiaomi.misdk.IMiplayCastService");
					if (this.mRemote.transact(2, data, reply, 0) || Stub.getDefaultImpl() == null) {
						reply.readException();
					} else {
						Stub.getDefaultImpl().removeCallback();
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean sendMsgToTV(PhoneDevInfo devInfo) throws RemoteException {
				boolean _result = false;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (devInfo != null) {
						data.writeInt(1);
						devInfo.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// On fallback, the default receives the original devInfo object, not a
					// parceled copy.
					if (!mRemote.transact(6, data, reply, 0) && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().sendMsgToTV(devInfo);
					}
					reply.readException();
					// Any non-zero reply int counts as sent, mirroring the 1/0 flag written in
					// onTransact.
					_result = reply.readInt() != 0;
					return _result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int switchCastToMirror() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.xiaomi.misdk.IMiplayCastService");
					if (this.mRemote.transact(3, data, reply, 0) || Stub.getDefaultImpl() == null) {
						reply.readException();
						return reply.readInt();
					} else {
						return Stub.getDefaultImpl().switchCastToMirror();
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	/**
	 * No-op implementation returning 0, false or null, including a null binder, suitable for
	 * passing to setDefaultImpl as the fallback target.
	 */
	public static class Default implements IMiplayCastService {
		@Override
		public void registerCallback(IMiplayCastServiceCallback callback) {

		}

		@Override
		public void removeCallback() {

		}

		@Override
		public int switchCastToMirror() {
			return 0;
		}

		@Override
		public CastDevInfo getMirrorCastDevInfo() {
			return null;
		}

		@Override
		public void onCurrentPlayerState(boolean state) {

		}

		@Override
		public boolean sendMsgToTV(PhoneDevInfo info) {
			return false;
		}

		@Override
		public String getDlnaUUID() {
			return null;
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}

	String getDlnaUUID() throws RemoteException;

	/**
	 * May return null, carried over binder as a presence flag of 0.
	 */
	CastDevInfo getMirrorCastDevInfo() throws RemoteException;

	void onCurrentPlayerState(boolean state) throws RemoteException;

	void registerCallback(IMiplayCastServiceCallback callback) throws RemoteException;

	void removeCallback() throws RemoteException;

	/**
	 * Accepts a null devInfo, which both sides encode as a presence flag of 0.
	 */
	boolean sendMsgToTV(PhoneDevInfo devInfo) throws RemoteException;

	int switchCastToMirror() throws RemoteException;
}
