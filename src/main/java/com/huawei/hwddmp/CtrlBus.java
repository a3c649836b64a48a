/*
 * Runs remote object calls, one instance per bus name, over sessions from SessionService.
 * getInstance creates or reuses an instance in a static map, and init lazily builds the stub,
 * proxy and response-waiter managers and a thread pool, then registers a session server. Outgoing
 * text goes through transact and sendPacket, which frame it behind a 32-byte header
 * "length,sequence,isResponse"; transact then blocks until processResponse hands the matching
 * reply to taskMgr. Incoming bytes are parsed by processData: responses go to taskMgr, and
 * requests run on the pool and are answered through sendPacket. A static allowlist under one
 * read-write lock serves checkApi, and SPE-to-SPE sessions are closed when no traffic arrives
 * within 30 seconds.
 */
package com.huawei.hwddmp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.ConditionVariable;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hwddmp.servicebus.SessionAttribute;
import com.huawei.hwddmp.sessionservice.ISessionListener;
import com.huawei.hwddmp.sessionservice.Session;
import com.huawei.hwddmp.sessionservice.SessionService;

import java.lang.reflect.Executable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

/**
 * Acts as the session listener for its own session server, so every open, close and data callback
 * for that server arrives here.
 */
public class CtrlBus implements ISessionListener {
	private static final String TAG = "CtrlBus";
	/**
	 * Session bus versions choose the framing: version 1 encrypts the payload here and uses send,
	 * version 2 sends plain payload bytes with sendBytes.
	 */
	private static final int OLD_BUS_VERSION = 1;
	private static final int NEW_BUS_VERSION = 2;
	private static final String SPE_BUS_NAME = "SPE";
	/**
	 * Milliseconds a pending SPE session waits for its first traffic before clear closes it.
	 */
	private static final int BINDING_TIMEOUT = 30000;
	/**
	 * One instance per bus name; every access synchronizes on the map itself.
	 */
	private static final Map<String, CtrlBus> BUS_MAP = new HashMap<>();
	private static final String BUS_SVC_BIND_PERMISSION = "com.huawei.hwddmp.servicebus.BIND_SERVICE";

	/**
	 * With a SynchronousQueue each task is handed straight to a thread; once 32 threads are busy,
	 * execute throws RejectedExecutionException, which every caller here catches and logs.
	 */
	private static final int CORE_THREAD_NUM = 2;
	private static final int MAX_THREAD_NUM = 32;
	private static final int KEEP_ALIVE_SEC = 10;

	/**
	 * Header is 32 bytes holding 3 comma-separated fields; payloads above 64 * 1024 = 65536 bytes
	 * are refused on send and receive.
	 */
	private static final int PACKET_HEADER_LEN = 32;
	private static final int PACKET_HEADER_FIELD = 3;
	private static final int MAX_DATA_LEN = 64 * 1024; // bytes

	/**
	 * Maps bus name to class to allowed constructors and methods; SECURE_SET holds the bus names
	 * where checkApi enforces that map. API_MAP_LOCK guards both.
	 */
	private static final Map<String, Map<Class<?>, Set<Executable>>> API_MAP = new HashMap<>();
	private static final Set<String> SECURE_SET = new HashSet<>();
	private static final ReadWriteLock API_MAP_LOCK = new ReentrantReadWriteLock();

	/**
	 * Set only after createSessionServer returns 0, and reset by clean, so init retries
	 * registration until it succeeds.
	 */
	private final AtomicBoolean registeredToBus = new AtomicBoolean(false);
	/**
	 * Ensures the package suffix is added to myBusName at most once, even when init runs again
	 * after a failed registration.
	 */
	private final AtomicBoolean isMyBusNameUpdated = new AtomicBoolean(false);

	// pending sessions for SPE, keyed by channel id
	private final Map<Long, CtrlbusPendingSession> ctrlbusPendingSessions = new ConcurrentHashMap<>();

	/**
	 * Receive buffer attached to a session through setDataCache; offset counts the valid bytes at
	 * the start of buffer, which may end in a partial packet.
	 */
	private static class DataCache implements Session.IDataCache {
		byte[] buffer;
		int offset;

		DataCache(int bufferLen) {
			buffer = new byte[bufferLen];
			offset = 0;
		}
	}

	private final String pkgName;
	/**
	 * Peer-side name: openSession targets it, and incoming peer session names must start with it.
	 */
	final String busName;
	/**
	 * Local session server name: equal to busName for a server, busName plus "." plus the package
	 * name for a client.
	 */
	String myBusName;
	private final boolean asServer;
	private final Object initLock;
	private final Object openLock;
	/**
	 * These four are null until init and again after clean; the methods that use them check for
	 * null first.
	 */
	private RObjectStubMgr objectMgr;
	private RObjectMgr proxyMgr;
	private ResponseWaiterMgr taskMgr;
	private ThreadPoolExecutor threadPool;
	final Context context;

	/**
	 * Only records settings; nothing is registered until init runs.
	 */
	private CtrlBus(Context context, String busName, boolean asServer) {
		this.pkgName = context.getPackageName();
		this.busName = busName;
		this.myBusName = busName;
		this.asServer = asServer;
		objectMgr = null;
		proxyMgr = null;
		taskMgr = null;
		threadPool = null;
		initLock = new Object();
		openLock = new Object();
		this.context = context;
		registeredToBus.set(false);
		Log.i(TAG, "Build CtrlBus: PkgName:" + this.pkgName + ", SessionName:" + this.myBusName + ", Server:" + asServer);
	}

	/**
	 * Idempotent under initLock: creates only the missing parts, registers if not yet registered
	 * and returns whether the instance is registered. On failure the managers and pool stay in
	 * place for the next attempt.
	 */
	private boolean init() {
		synchronized (initLock) {
			if (objectMgr == null) {
				Log.v(TAG, "new RObjectStubMgr");
				objectMgr = new RObjectStubMgr();
			}
			if (proxyMgr == null) {
				Log.v(TAG, "new RObjectMgr");
				proxyMgr = new RObjectMgr();
			}
			if (taskMgr == null) {
				Log.v(TAG, "new ResponseWaiterMgr");
				taskMgr = new ResponseWaiterMgr();
			}
			if (threadPool == null) {
				Log.v(TAG, "new ThreadPoolExecutor");
				threadPool = new ThreadPoolExecutor(CORE_THREAD_NUM, MAX_THREAD_NUM,
						KEEP_ALIVE_SEC, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
				threadPool.setKeepAliveTime(KEEP_ALIVE_SEC, TimeUnit.SECONDS);
				// Lets even the two core threads exit after 10 idle seconds, so an idle bus holds
				// no threads.
				threadPool.allowCoreThreadTimeOut(true);
			}

			boolean registered = registeredToBus.get();
			Log.v(TAG, "init, registeredToBus=" + registered);
			if (!registered) {
				// For a client, busName "Foo" and package "com.example.app" give myBusName
				// "Foo.com.example.app", which a server named "Foo" accepts in isValidSessionName.
				if (!asServer && !isMyBusNameUpdated.get()) {
					myBusName += ("." + pkgName);
					isMyBusNameUpdated.set(true);
				}
				int rc = SessionService.createSessionServer(pkgName, myBusName, this);
				if (rc == 0) {
					Log.i(TAG, "init, createSessionService SUCC, mySessionName: " + myBusName);
					registeredToBus.set(true);
					registered = true;
				} else {
					Log.e(TAG, "init, createSessionService FAILED, mySessionName: " + myBusName);
				}
			}
			return registered;
		}
	}

	/**
	 * Shuts the pool down with shutdownNow, which interrupts running tasks, and unregisters the
	 * session server; initLock keeps this from overlapping init.
	 */
	private void clean() {
		Log.i(TAG, "clean, pkgName=" + pkgName + ", mySessionName=" + myBusName);
		synchronized (initLock) {
			objectMgr = null;
			proxyMgr = null;
			taskMgr = null;
			if (threadPool != null) {
				threadPool.shutdownNow();
				threadPool = null;
			}
			// unregister
			if (myBusName != null) {
				SessionService.removeSessionServer(pkgName, myBusName);
				Log.i(TAG, "clean, removeSessionServer, mySessionName: " + myBusName);
				registeredToBus.set(false);
			}
		}
	}

	/**
	 * getInstance calls this while already holding the BUS_MAP monitor, which Java monitors allow
	 * because they are reentrant.
	 */
	static CtrlBus findInstance(String busName) {
		synchronized (BUS_MAP) {
			return BUS_MAP.get(busName);
		}
	}

	/**
	 * Returns null when registration fails, but the instance stays in BUS_MAP, so the next call
	 * retries init on the same object and settings; later asServer values are ignored for an
	 * existing name.
	 */
	public static CtrlBus getInstance(Context context, String busName, boolean asServer) {
		synchronized (BUS_MAP) {
			CtrlBus bus = findInstance(busName);
			if (bus == null) {
				bus = new CtrlBus(context, busName, asServer);
				BUS_MAP.put(busName, bus);
			}
			if (!bus.init()) {
				Log.e(TAG, "CtrlBus.init fail");
				return null;
			}
			return bus;
		}
	}

	/**
	 * Cleans the instance before dropping it, so its session server is removed and its pool
	 * stopped.
	 */
	static void removeInstance(String busName) {
		synchronized (BUS_MAP) {
			if (!BUS_MAP.containsKey(busName)) {
				Log.w(TAG, "service not exist: " + busName);
				return;
			}
			CtrlBus bus = findInstance(busName);
			if (bus != null) {
				bus.clean();
				BUS_MAP.remove(busName);
			}
		}
	}

	/**
	 * Drops stubs, proxies and waiting calls tied to the device on every bus, holding BUS_MAP for
	 * the whole loop.
	 */
	static void clearCtrlBusByDeviceId(String deviceId) {
		synchronized (BUS_MAP) {
			Collection<CtrlBus> values = BUS_MAP.values();
			Log.i(TAG, "clearCtrlBusByDeviceId BUS_MAP size=" + BUS_MAP.size());
			for (CtrlBus bus : values) {
				bus.clearByDeviceId(deviceId);
			}
		}
	}

	/**
	 * openLock serializes opens on this bus. SPE-to-SPE opens pass a SessionAttribute with
	 * attribute 1 set to a fixed int list; other buses pass the version number only.
	 */
	Session openSession(String sessionKey, String configParam) {
		synchronized (openLock) {
			Log.i(TAG, "openSession, mySessionName:" + this.myBusName + ", peerSessionName:" + busName);
			Session session = null;
			if (SPE_BUS_NAME.equals(this.myBusName) && SPE_BUS_NAME.equals(busName)) {
				int [] list = new int[] {1, 2, 8, 7, 4};
				SessionAttribute attr = new SessionAttribute(NEW_BUS_VERSION);
				attr.setAttribute(1, list);
				session = SessionService.openSession(this.myBusName, busName, sessionKey, configParam, attr);
			} else {
				session = SessionService.openSession(this.myBusName, busName, sessionKey, configParam, NEW_BUS_VERSION);
			}
			if (session == null) {
				Log.e(TAG, "open session failed");
				return null;
			} else {
				Log.i(TAG, "openSession SUCC, session:" + session.toString());
			}
			return session;
		}
	}

	/**
	 * A negative timeoutMs means one-way: no waiter is registered and SUCC is returned once the
	 * packet is sent. Otherwise the waiter is added to taskMgr before sending, because
	 * processResponse finds replies through taskMgr by session and sequence.
	 */
	RStatus transact(Session session, String request, long timeoutMs) {
		if (request == null) {
			return new RStatus(RStatus.Status.INTERNALERR);
		}
		ResponseWaiter waiter = new ResponseWaiter(session, timeoutMs);
		long sequence = waiter.getSequence();
		boolean needTicket = (timeoutMs >= 0);
		if (needTicket) {
			taskMgr.addTask(waiter);
		}

		synchronized (waiter.getLock()) {
			if (sendPacket(sequence, session, request, false)) {
				if (!needTicket) {
					Log.v(TAG, "one-way transact succ");
					return new RStatus(RStatus.Status.SUCC);
				}

				waiter.block();

				RStatus status = waiter.getStatus();
				Log.v(TAG, "received reply");
				return status;
			}
		}
		Log.e(TAG, "send packet fail");
		// A failed send removes the waiter, so no stale entry is left in taskMgr for that
		// sequence.
		if (needTicket) {
			taskMgr.removeTask(sequence);
		}
		return new RStatus(RStatus.Status.TRANSFERERR);
	}

	/**
	 * Does nothing after clean, when proxyMgr is null.
	 */
	void addProxy(RObject proxy) {
		if (proxyMgr == null) {
			return;
		}
		proxyMgr.add(proxy);
	}

	void deleteProxy(RObject proxy) {
		if (proxyMgr == null) {
			return;
		}
		proxyMgr.delete(proxy);
	}

	/**
	 * Drops everything tied to one session, namely its stubs, proxies and waiting calls, then
	 * wakes any SPE watcher with failure before closing the session. Close callbacks, failed
	 * receives, failed sends and watcher timeouts all end here.
	 */
	final void clear(Session session) {
		if (session == null) {
			Log.e(TAG, "clear, invalid session");
			return;
		}
		Log.i(TAG, "ready to clear, session=" + session.getMySessionName());
		if (objectMgr != null) {
			objectMgr.delete(session);
		}
		if (proxyMgr != null) {
			proxyMgr.delete(session);
		}
		if (taskMgr != null) {
			taskMgr.killTasks(session);
		}
		// remove session from ctrlbusPendingSessions
		removePendingConnection(session.getChannelId(), false);
		Log.i(TAG, "clear leave");
		SessionService.closeSession(session);
	}

	/**
	 * Unlike clear, this leaves the sessions themselves open.
	 */
	private void clearByDeviceId(String deviceId) {
		if (deviceId == null) {
			Log.e(TAG, "deviceId is null");
			return;
		}
		Log.i(TAG, "clear CtrlBus, myBusName=" + myBusName);
		if (objectMgr != null) {
			objectMgr.deleteByDeviceId(deviceId);
		}
		if (proxyMgr != null) {
			proxyMgr.deleteByDeviceId(deviceId);
		}
		if (taskMgr != null) {
			taskMgr.killTasksByDeviceId(deviceId);
		}
	}

	/**
	 * Converts element by element, so the result always has the same length as objs.
	 */
	TypedObject[] objectArray2Serializable(Session session, TypedObject[] objs) {
		TypedObject[] serializables = new TypedObject[objs.length];
		for (int i = 0; i < objs.length; ++i) {
			serializables[i] = object2Serializable(session, objs[i]);
		}
		return serializables;
	}

	/**
	 * Void results, or any object after clean, become a null value. Primitives, wrappers, String,
	 * enums and RSerializable types pass through. Any other object is sent as an RObjectStub,
	 * reused when objectMgr already holds one for the same object, so repeated sends share one
	 * handle.
	 */
	TypedObject object2Serializable(Session session,TypedObject obj) {
		if (isVoid(obj.type) || objectMgr == null) {
			return TypedObject.nullValue();
		}
		if (isBasicType(obj.type) || isSerializable(obj.type)) {
			return obj;
		}

		RObjectStub stub = objectMgr.get(obj.obj);
		if (stub == null) {
			stub = new RObjectStub(context, this, session, obj);
			objectMgr.add(stub);
		}

		return new TypedObject(stub, stub.getClass());
	}

	private TypedObject[] serializable2ObjectArray(Session session, TypedObject[] serializables) {
		TypedObject[] objs = new TypedObject[serializables.length];
		for (int i = 0; i < serializables.length; ++i) {
			objs[i] = serializable2Object(session, serializables[i]);
		}
		return objs;
	}

	/* package private */ TypedObject serializable2Object(Session session, TypedObject serializable) {
		// Reverse of object2Serializable: an RObject names a stub held here and resolves to its
		// local object, while an RObjectStub describes a peer object and becomes a proxy. Any
		// other value is returned unchanged; an unknown handle, no proxy or an unknown class name
		// gives a null value.
		TypedObject obj = TypedObject.nullValue();
		if (serializable == null || objectMgr == null) {	// null check
			return obj;
		}

		if (serializable.obj instanceof RObject) {
			RObject ro = (RObject)serializable.obj;

			RObjectStub stub = objectMgr.get(ro.getHandle());
			if (stub != null) {
				String type = ro.getType();
				obj.obj = stub.getObject();
				try {
					obj.type = Class.forName(type);
				} catch (ClassNotFoundException e) {
					Log.e(TAG, "ClassNotFoundException " + type);
					obj.type = null;
					obj.obj = null;
				}
			}

			Log.v(TAG, "convert RObject to Object: type " + (obj.type != null ? obj.type.getName() : "null"));
		} else if (serializable.obj instanceof RObjectStub) {
			RObjectStub stub = (RObjectStub)serializable.obj;
			String type = stub.getType();
			Optional<RObject> optional = stub.createProxy(session);
			if (optional.isPresent()) {
				try {
					obj.obj = optional.get();
					obj.type = Class.forName(type);
				} catch (ClassNotFoundException e) {
					Log.e(TAG, "ClassNotFoundException " + type);
					obj.type = null;
					obj.obj = null;
				}
			}

			Log.v(TAG, "convert RObjectStub to RObject: type " + (obj.type != null ? obj.type.getName() : "null"));
		} else {
			return serializable;
		}

		return obj;
	}

	/**
	 * Lazily attaches one DataCache per session; any other IDataCache already on the session is
	 * replaced.
	 */
	private DataCache getSessionCache(Session session, int maxBufLen) {
		Session.IDataCache cache = session.getDataCache();
		if (cache instanceof DataCache) {
			return (DataCache)cache;
		}

		DataCache newCache = new DataCache(maxBufLen);
		session.setDataCache(newCache);
		return newCache;
	}

	// create pending-session
	final CtrlbusPendingSession createPendingPacket(long channelId) {
		// Returns null when the channel already has an entry. putIfAbsent decides a race between
		// two callers, so only one watcher waits per channel.
		if (this.ctrlbusPendingSessions.get(channelId) != null) {
			return null;
		}
		CtrlbusPendingSession ctrlbusPendingSession = new CtrlbusPendingSession(channelId);
		if (this.ctrlbusPendingSessions.putIfAbsent(channelId, ctrlbusPendingSession) != null) {
			return null;
		}
		return ctrlbusPendingSession;
	}

	// get pending-session by channelId
	private CtrlbusPendingSession getPendingConnection(long channelId) {
		return this.ctrlbusPendingSessions.get(channelId);
	}

	/**
	 * Wakes the waiting watcher before removing the entry. Traffic on receive and send passes
	 * true; clear passes false.
	 */
	private void removePendingConnection(long channelId, boolean isSucc) {
		CtrlbusPendingSession ctrlbusPendingSession = this.ctrlbusPendingSessions.get(channelId);
		if (ctrlbusPendingSession == null) {
			return;
		}
		ctrlbusPendingSession.setSucc(isSucc);
		this.ctrlbusPendingSessions.remove(channelId);
		Log.i(TAG, "removePendingConnection channelId = " + channelId + ", isSucc = " + isSucc);
	}

	/**
	 * Only SPE-to-SPE sessions with route type 4 are watched: a pool thread creates a pending
	 * entry and blocks up to BINDING_TIMEOUT, then closes the session if no traffic marked it
	 * successful. While an entry exists, further calls start no second watcher; once traffic
	 * removes it, the next call starts a fresh 30-second window.
	 */
	private void refreshSessionTimestamp(final Session session) {
		try {
			threadPool.execute(new Runnable() {
				@Override
				public void run() {
					// hold the SPE session and close it if no data arrives in time
					if (CtrlBus.SPE_BUS_NAME.equals(myBusName) && CtrlBus.SPE_BUS_NAME.equals(busName)) {
						if (session.getRouteType() == 4) {
							Log.d(TAG, "CtrlbusPendingSession: " + session.toString());
							CtrlbusPendingSession ctrlbusPendingSession = createPendingPacket(session.getChannelId());
							if (ctrlbusPendingSession != null) {
								// getSucc returns false on timeout because isSucc starts false,
								// and also when clear removed the entry with false.
								if (!ctrlbusPendingSession.getSucc(BINDING_TIMEOUT)) {
									Log.i(TAG, "no data in " + BINDING_TIMEOUT + "ms, close session = " + session.toString());
									clear(session);
								}
							}
						}
					}
				}
			});
		} catch (RejectedExecutionException e) {
			Log.e(TAG, "refreshSessionTimestamp, threadPool error");
		}
	}

	/**
	 * Returning -1 rejects the session, for a null session or a name mismatch; 0 accepts it and
	 * starts the SPE watcher.
	 */
	@Override
	public int onSessionOpened(Session session) {
		if (session == null) {	// null check
			Log.e(TAG, "onSessionOpened null session");
			return -1;
		}
		Log.i(TAG, "onSessionOpened " + session.toString());
		if (!isValidSessionName(session)) {
			Log.e(TAG, "invalid session name" + " myBusName=" + myBusName + " mySessionName="
					+ session.getMySessionName() + " busName=" + busName + " peerSessionName="
					+ session.getPeerSessionName());
			return -1;
		}

		refreshSessionTimestamp(session);
		return 0;
	}

	// peer session name should start with busName if not empty
	private boolean isValidSessionName(Session session) {
		// The local name must equal myBusName. An empty peer name is accepted only on bus version
		// 1; otherwise the peer name must start with busName, e.g. busName "Foo" accepts
		// "Foo.com.example.app".
		if (!myBusName.equals(session.getMySessionName())) {
			return false;
		}
		if (TextUtils.isEmpty(session.getPeerSessionName())) {
			return session.getBusVersion() == OLD_BUS_VERSION;
		}
		return session.getPeerSessionName().startsWith(busName);
	}

	/**
	 * Cleanup runs on the pool rather than the callback thread, and is skipped when the pool is
	 * gone after clean.
	 */
	@Override
	public void onSessionClosed(final Session session) {
		Log.i(TAG, "onSessionClosed, session: " + session.toString());
		if (threadPool == null || threadPool.isShutdown()) {
			Log.e(TAG, "onSessionClosed, threadPool is not available");
			return;
		}
		try {
			threadPool.execute(new Runnable() {
				@Override
				public void run() {
					clear(session);
				}
			});
		} catch (RejectedExecutionException e) {
			Log.e(TAG, "onSessionClosed failed");
		}
	}

	/**
	 * Only logs; remote calls arrive through onBytesReceived and onDataAvailable.
	 */
	@Override
	public void onMessageReceived(Session session, byte[] message) {
		Log.i(TAG, "onMessageReceived, sessionName: " + session.getMySessionName() + " MsgLen: " + message.length);
	}

	/**
	 * Whole-packet path: any data counts as traffic for the SPE watcher, and data shorter than the
	 * 32-byte header closes the session.
	 */
	@Override
	public void onBytesReceived(Session session, byte[] data) {
		if (session == null || data == null) {
			return;
		}
		Log.i(TAG, "onBytesReceived, session:" + session.toString());

		removePendingConnection(session.getChannelId(), true);

		if (data.length < PACKET_HEADER_LEN) {
			Log.e(TAG, "onBytesReceived failed, dataLen: " + data.length);
			clear(session);
			return;
		}
		refreshSessionTimestamp(session);
		processData(session, data);
	}

	/**
	 * Stream path: appends received bytes after those already buffered, processes every complete
	 * packet, then moves the unprocessed tail to the front. Example: 10 leftover bytes plus 100
	 * received give offset 110; if 80 are consumed, offset becomes 30 and bytes 80 to 109 move to
	 * 0 to 29.
	 */
	@Override
	public boolean onDataAvailable(Session session, int dataLen) {
		if (session == null) {
			return false;	// null check
		}
		Log.v(TAG, "onDataAvailable, session:" + session.toString());

		removePendingConnection(session.getChannelId(), true);

		DataCache cache = getSessionCache(session, MAX_DATA_LEN + PACKET_HEADER_LEN);
		int rc = session.recv(cache.buffer, cache.offset, cache.buffer.length - cache.offset);
		// A failed or empty read closes the session.
		if (rc <= 0) {
			Log.e(TAG, "recv failed, rc=" + rc);
			clear(session);
			return false;
		}
		cache.offset += rc;

		Log.v(TAG, "received=" + rc + ", used=" + cache.offset);
		refreshSessionTimestamp(session);
		rc = processData(session, cache);
		// A negative result means a malformed or oversized header; the buffer is left unchanged.
		if (rc < 0) {
			return false;
		}
		if (rc > 0) {
			cache.offset -= rc;
			if (cache.offset != 0) {
				System.arraycopy(cache.buffer, rc, cache.buffer, 0, cache.offset);
			}
		}

		return true;
	}

	/**
	 * Handles exactly one packet from the start of data without decrypting; bytes past header plus
	 * dataLen are ignored. A dataLen of 0, above 65536 or longer than the data is rejected.
	 */
	private void processData(Session session, byte[] data) {
		// The sender pads the header with leading spaces, so trimmed fields of "...120,7,true"
		// give dataLen 120, sequence 7 and a response. Any third field other than "true", ignoring
		// case, counts as a request.
		String header = new String(data, 0, PACKET_HEADER_LEN, StandardCharsets.UTF_8);
		String[] fields = header.split(",");
		if (fields.length < PACKET_HEADER_FIELD) {
			Log.e(TAG, "recv header wrong format " + Arrays.toString(fields));
			return;
		}

		int dataLen = 0;
		long sequence = 0;
		boolean isResponse = false;
		try {
			dataLen = Integer.parseUnsignedInt(fields[0].trim());
			sequence = Long.parseUnsignedLong(fields[1].trim());
			isResponse = Boolean.parseBoolean(fields[2].trim());
		} catch (NumberFormatException e) {
			Log.e(TAG, "processData, parse header failed");
			return;
		}

		int bufferLen = dataLen + PACKET_HEADER_LEN;
		if (dataLen <= 0 || dataLen > MAX_DATA_LEN || bufferLen > data.length) {
			Log.e(TAG, "big packet:" + bufferLen + " bytes");
			return;
		}

		byte[] msg = new byte[dataLen];
		System.arraycopy(data, PACKET_HEADER_LEN, msg, 0, dataLen);

		if (isResponse) {
			processResponse(msg, sequence, session);
		} else {
			processRequest(msg, sequence, session);
		}

		Log.v(TAG, "processed=" + (PACKET_HEADER_LEN + dataLen));
	}

	/**
	 * Returns the number of bytes consumed from the buffer, or -1 to stop. A packet whose length
	 * does not exceed the encryption overhead, or that fails to decrypt, is consumed and skipped
	 * rather than ending the loop.
	 */
	private int processData(Session session, DataCache cache) {
		int offset = 0;
		int bufferLen;

		// A packet is only examined once more than a full header is buffered.
		while (offset + PACKET_HEADER_LEN < cache.offset) {
			String header = new String(cache.buffer, offset, PACKET_HEADER_LEN, StandardCharsets.UTF_8);
			String[] fields = header.split(",");
			if (fields.length < PACKET_HEADER_FIELD) {
				Log.e(TAG, "recv header wrong format " + Arrays.toString(fields));
				return -1;
			}

			int dataLen = 0;
			long sequence = 0;
			boolean isResponse = false;
			try {
				dataLen = Integer.parseUnsignedInt(fields[0].trim());
				sequence = Long.parseUnsignedLong(fields[1].trim());
				isResponse = Boolean.parseBoolean(fields[2].trim());
			} catch (NumberFormatException e) {
				Log.e(TAG, "processData, parse header failed");
				return -1;
			}

			bufferLen = PACKET_HEADER_LEN + dataLen;
			// The buffer holds 65536 + 32 = 65568 bytes, so a longer packet could never fit and is
			// rejected.
			if (bufferLen > cache.buffer.length) {
				Log.e(TAG, "big packet:" + bufferLen + " bytes");
				return -1;
			}

			// Incomplete packet: returning offset keeps its bytes for the next read. Example:
			// offset 0, 50 buffered and dataLen 40 need 72, so 22 more bytes are awaited.
			if (offset + bufferLen > cache.offset) {
				Log.e(TAG, "wait data, need " + (offset + bufferLen - cache.offset) + " bytes");
				return offset;
			}

			int encryptOverhead = session.getEncryptOverhead();
			if (encryptOverhead == -1 || dataLen <= encryptOverhead) {
				Log.e(TAG, "getEncryptOverhead failed");
				offset += bufferLen;
				continue;
			}

			// Decrypted text is sized as the cipher length minus the session's encryption
			// overhead.
			byte[] clear = new byte[dataLen - encryptOverhead];
			int clearLen = session.decrypt(cache.buffer, offset + PACKET_HEADER_LEN, dataLen,
					clear, 0);
			if (clearLen == -1) {
				Log.e(TAG, "decrypt data failed");
				offset += bufferLen;
				continue;
			}

			if (isResponse) {
				processResponse(clear, sequence, session);
			} else {
				processRequest(clear, sequence, session);
			}

			offset += bufferLen;
			Log.v(TAG, "processed=" + offset);
		}

		return offset;
	}

	/**
	 * The payload becomes a SUCC status holding its UTF-8 text, which taskMgr delivers to the
	 * caller waiting on this session and sequence.
	 */
	private void processResponse(byte[] packet, long sequence, Session session) {
		if (taskMgr == null) {
			return;
		}
		RStatus status = new RStatus(RStatus.Status.SUCC, new String(packet, StandardCharsets.UTF_8));
		Log.i(TAG, "handle response seq=" + sequence);
		taskMgr.unlockTask(session, sequence, status);
	}

	/**
	 * The payload is decoded on the receiving thread and handled on the pool. The reply is sent
	 * with the same sequence and isResponse true; an unknown cmd gets a null value, while a
	 * missing cmd gets no reply.
	 */
	private void processRequest(byte[] packet, long sequence, Session session) {
		if (threadPool == null || threadPool.isShutdown()) {
			Log.e(TAG, "threadPool is not available");
			return;
		}

		final String message = new String(packet, StandardCharsets.UTF_8);
		try {
			threadPool.execute(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "handle request seq=" + sequence);
					String reply = null;
					RSerializer<JSONObject> parser = new JsonParser(context);
					JSONObject data = parser.parse(message);

					String cmd = parser.get(data, "cmd");
					if (cmd == null) {
						Log.e(TAG, "get parser data failed");
						return;
					}

					TypedObject ret = null;
					switch (cmd) {
						case "CREATE":
							ret = handleCreateRequest(session, data);
							break;
						case "RCALL":
							ret = handleRCallRequest(session, data);
							break;
						case "RELEASE":
							boolean result = handleReleaseRequest(data, session);
							Log.v(TAG, "delete return: " + result);
							ret = new TypedObject(result, boolean.class);
							break;
						case "RCALLSTATIC":
							ret = handleRCallStaticRequest(session, data);
							break;
						default:
							Log.e(TAG, "unknown cmd");
							ret = TypedObject.nullValue();
					}

					reply = parser.serializeObject(ret);
					sendPacket(sequence, session, reply, true);
				}
			});
		} catch (RejectedExecutionException e) {
			Log.e(TAG, "schedule failed:" + e.getMessage());
		}
	}

	/**
	 * The stub starts with no object, and onCreate builds an instance of the named type from the
	 * converted parameters.
	 */
	final TypedObject handleCreateRequest(Session session, JSONObject data) {
		RSerializer<JSONObject> parser = new JsonParser(context);
		String type = parser.get(data, "name");
		String params = parser.get(data, "params");

		RObjectStub stub = new RObjectStub(context, this, session, null);
		TypedObject[] serializables = parser.parseObjectArray(params);
		TypedObject[] objs = serializable2ObjectArray(session, serializables);

		final Class<?>[] paramTypes = TypedObject.typedObjectArray2Type(objs);
		final Object[] paramList = TypedObject.typedObjectArray2Object(objs);
		Log.v(TAG, "calling ctor: " + type + "(" + Arrays.toString(paramTypes) + ")");

		return stub.onCreate(type, paramTypes, paramList);
	}

	/**
	 * Resolves the robject string to a handle held in objectMgr; an unknown handle returns a null
	 * value without calling anything.
	 */
	final TypedObject handleRCallRequest(Session session, JSONObject data) {
		if (objectMgr == null) {
			return TypedObject.nullValue();
		}
		RSerializer<JSONObject> parser = new JsonParser(context);
		String robject = parser.get(data, "robject");
		String method = parser.get(data, "method");
		String params = parser.get(data, "params");

		long handle = RObject.getHandle(robject);
		RObjectStub stub = objectMgr.get(handle);
		if (stub == null) {
			Log.e(TAG, "object stub not found " + handle);
			return TypedObject.nullValue();
		}

		TypedObject[] serializables = parser.parseObjectArray(params);
		TypedObject[] objs = serializable2ObjectArray(session, serializables);

		final Class<?>[] paramTypes = TypedObject.typedObjectArray2Type(objs);
		final Object[] paramList = TypedObject.typedObjectArray2Object(objs);
		Log.v(TAG, "calling method: " + method + "(" + Arrays.toString(paramTypes) + ")");

		return stub.onRCall(method, paramTypes, paramList);
	}

	/**
	 * Checks the permission of the peer process through its pid and uid as reported by the
	 * session.
	 */
	boolean checkPermission(Session session) {
		if (context == null) {
			Log.e(TAG, "context required for permission check");
			return false;
		}
		if (context.checkPermission(BUS_SVC_BIND_PERMISSION, session.getPeerPid(), session.getPeerUid())
				!= PackageManager.PERMISSION_GRANTED) {
			Log.e(TAG, "permission denied BUS_SVC_BIND_PERMISSION");
			return false;
		}
		return true;
	}

	final TypedObject handleRCallStaticRequest(Session session, JSONObject data) {
		// only callers holding the bind permission may call static methods
		if (!checkPermission(session)) {
			return TypedObject.nullValue();
		}

		RSerializer<JSONObject> parser = new JsonParser(context);
		String name = parser.get(data, "name");
		String method = parser.get(data, "method");
		String params = parser.get(data, "params");

		// This stub has no object and only serves to invoke the static method.
		RObjectStub stub = new RObjectStub(context, this, session, null);
		TypedObject[] serializables = parser.parseObjectArray(params);
		TypedObject[] objs = serializable2ObjectArray(session, serializables);

		final Class<?>[] paramTypes = TypedObject.typedObjectArray2Type(objs);
		final Object[] paramList = TypedObject.typedObjectArray2Object(objs);
		Log.v(TAG, "calling method: " + name + ":" + method + "(" + Arrays.toString(paramTypes) + ")");

		return stub.onRCallStatic(name, method, paramTypes, paramList);
	}

	/**
	 * "device,group" drops every stub of this session, while "object" drops one handle.
	 * String.valueOf turns a missing range into "null", which falls to the default. After clean
	 * the request reports true.
	 */
	final boolean handleReleaseRequest(JSONObject data, Session session) {
		if (objectMgr == null) {
			return true;
		}
		RSerializer<JSONObject> parser = new JsonParser(context);
		String range = parser.get(data, "range");

		switch (String.valueOf(range)) {
			case "device,group":
				return objectMgr.delete(session);
			case "object":
				String robject = parser.get(data, "robject");
				long handle = RObject.getHandle(robject);
				return objectMgr.delete(handle);
			default:
				Log.e(TAG, "unknown delete range: " + range);
				return false;
		}
	}

	/**
	 * The payload is not encrypted here, but the size check counts the encryption overhead; the
	 * header carries the plain length. On a failed send the session is cleared on the pool thread
	 * under the condition below.
	 */
	private boolean sendPacketByNewBus(long sequence, final Session session, String msg, boolean isResponse) {
		Log.v(TAG, "sendPacketByNewBus, session: " + session.toString());
		byte [] data = msg.getBytes(StandardCharsets.UTF_8);
		int dataLen = data.length + session.getEncryptOverhead();
		if (dataLen > MAX_DATA_LEN) {
			Log.e(TAG, "dataLen=" + data.length + ", MAX_DATA_LEN reached, send fail");
			return false;
		}

		String header = String.valueOf(data.length) + "," + sequence + "," + isResponse;
		// "%32s" right-aligns the header in 32 characters, e.g. "120,7,false" gets 21 leading
		// spaces. At most 5 length digits, a 20-character sequence, "false" and 2 commas fill 32
		// exactly. Arrays.copyOf then extends the bytes with room for the payload.
		String fmt = String.format(Locale.ROOT, "%" + PACKET_HEADER_LEN + "s", header);
		byte[] headBuf = Arrays.copyOf(fmt.getBytes(StandardCharsets.UTF_8),
				PACKET_HEADER_LEN + data.length);
		System.arraycopy(data, 0, headBuf, PACKET_HEADER_LEN, data.length);

		int ret = session.sendBytes(headBuf);
		if (ret == 0) {
			Log.i(TAG, "sendPacketByNewBus SUCC, sendLen=" + headBuf.length + " sequence=" + sequence + " sessionName: " + session.getMySessionName() + ", isResponse=" + isResponse);
			// A successful send counts as activity for the SPE watcher.
			refreshSessionTimestamp(session);
			return true;
		}
		Log.e(TAG, "sendPacketByNewBus failed, sendLen=" + headBuf.length + " sequence=" + sequence + " sessionName: " + session.getMySessionName() + ", isResponse=" + isResponse);
		if (session.getChannelId() != -1L || !session.isServerSide()) {
			Log.i(TAG, "client side clear");
			if (threadPool == null || threadPool.isShutdown()) {
				Log.e(TAG, "sendPacketByNewBus, threadPool is not available");
				return false;
			}
			try {
				threadPool.execute(new Runnable() {
					@Override
					public void run() {
						clear(session);
					}
				});
			} catch (RejectedExecutionException e) {
				Log.e(TAG, "sendPacketByNewBus, threadPool error");
			}
		}
		return false;
	}

	/**
	 * Encrypts into a buffer of payload length plus overhead, and the header carries the cipher
	 * length encLen. Success requires send to report the whole buffer; unlike the new bus, failure
	 * does not clear the session.
	 */
	private boolean sendPacketByOldBus(long sequence, final Session session, String msg, boolean isResponse) {
		Log.i(TAG, "sendPacketByOldBus, session: " + session.toString());
		byte[] data = msg.getBytes(StandardCharsets.UTF_8);
		int cipherLen = data.length + session.getEncryptOverhead();
		if (cipherLen > MAX_DATA_LEN) {
			Log.e(TAG, "cipherLen=" + cipherLen + ", MAX_DATA_LEN reached, send fail");
			return false;
		}
		byte[] buff = new byte[cipherLen];
		int encLen = session.encrypt(data, 0, data.length, buff, 0);
		if (encLen <= 0) {
			Log.e(TAG, "sendPacket, encrypt failed, cipherLen=" + encLen);
			return false;
		}

		// prepend the fixed-width header to the cipher text
		String header = String.valueOf(encLen) + "," + sequence + "," + isResponse;
		String fmt = String.format(Locale.ROOT, "%" + PACKET_HEADER_LEN + "s", header);
		byte[] headBuf = Arrays.copyOf(fmt.getBytes(StandardCharsets.UTF_8),
				PACKET_HEADER_LEN + encLen);
		System.arraycopy(buff, 0, headBuf, PACKET_HEADER_LEN, encLen);
		buff = Arrays.copyOf(headBuf, headBuf.length);

		long sentLen = session.send(buff, 0, buff.length);
		Log.v(TAG, "sent sentLen=" + sentLen + " buffLen=" + buff.length + " sequence=" + sequence);
		refreshSessionTimestamp(session);
		return sentLen == buff.length;
	}

	/**
	 * A channel id of -1 marks an unusable session. Any send attempt counts as traffic for the SPE
	 * watcher before dispatching by bus version; an unknown version fails.
	 */
	final boolean sendPacket(long sequence, final Session session, String msg, boolean isResponse) {
		if (session == null || msg == null) {
			Log.e(TAG, "sendPacket, invalid params" + sequence);
			return false;
		}

		Log.i(TAG, "sendPacket, BusVersion: " + session.getBusVersion() + ", sessionName: " + session.getMySessionName() + ", seq=" + sequence + ", isResponse=" + isResponse);

		if (session.getChannelId() == -1L) {
			Log.e(TAG, "session is unable, seq=" + sequence);
			return false;
		}

		removePendingConnection(session.getChannelId(), true);

		if (session.getBusVersion() == NEW_BUS_VERSION) {
			return sendPacketByNewBus(sequence, session, msg, isResponse);
		} else if (session.getBusVersion() == OLD_BUS_VERSION) {
			return sendPacketByOldBus(sequence, session, msg, isResponse);
		} else {
			Log.e(TAG, "BusVersion is undefined, seq=" + sequence + ", session:" + session.toString());
			return false;
		}
	}

	/**
	 * Matches both the Void wrapper and the primitive void; null gives false.
	 */
	static boolean isVoid(Class<?> type) {
		return Void.class.equals(type) || void.class.equals(type);
	}

	/**
	 * These types are sent by value; null gives false.
	 */
	static boolean isBasicType(Class<?> type) {
		if (type == null) {
			return false;
		}
		return type.equals(Byte.class) || type.equals(byte.class)
				|| type.equals(Short.class) || type.equals(short.class)
				|| type.equals(Integer.class) || type.equals(int.class)
				|| type.equals(Long.class) || type.equals(long.class)
				|| type.equals(Float.class) || type.equals(float.class)
				|| type.equals(Double.class) || type.equals(double.class)
				|| type.equals(Character.class) || type.equals(char.class)
				|| type.equals(Boolean.class) || type.equals(boolean.class)
				|| type.equals(String.class) || type.isEnum();
	}

	/**
	 * Types implementing RSerializable, directly or through a supertype, are sent by value rather
	 * than as stubs.
	 */
	static boolean isSerializable(Class<?> type) {
		if (type == null) {
			return false;
		}
		return RSerializable.class.isAssignableFrom(type);
	}

	/**
	 * Only switches enforcement for the bus; registered APIs stay in API_MAP either way.
	 */
	static void enableCheckApi(String busName, boolean enable) {
		Log.d(TAG, "enable check api "+busName+" "+enable);
		API_MAP_LOCK.writeLock().lock();
		try {
			if (enable) {
				SECURE_SET.add(busName);
			} else {
				SECURE_SET.remove(busName);
			}
		} finally {
			API_MAP_LOCK.writeLock().unlock();
		}
	}

	/**
	 * An empty methodName registers a constructor. getConstructor and getMethod find only public
	 * members. A failed lookup leaves a null that addApi rejects.
	 */
	static void registerApi(String busName, String className, String methodName, Class<?>[] paramTypes) {
		Log.d(TAG, "register api "+busName+":"+className+"."+methodName+"("+Arrays.toString(paramTypes)+")");
		if (TextUtils.isEmpty(busName) || className == null || methodName == null || paramTypes == null) {
			Log.e(TAG, "register api null input parameter");
			return;
		}
		Class<?> clazz = null;
		Executable method = null;
		try {
			clazz = Class.forName(className);
			if (methodName.isEmpty()) {
				method = clazz.getConstructor(paramTypes);
			} else {
				method = clazz.getMethod(methodName, paramTypes);
			}
		} catch (ClassNotFoundException | NoSuchMethodException e) {
			Log.e(TAG, e.getClass().getSimpleName()+" "+e.getMessage());
		}
		addApi(busName, clazz, method);
	}

	/**
	 * Builds the nested map and set on demand; the set ignores a duplicate registration.
	 */
	private static void addApi(String busName, Class<?> clazz, Executable method) {
		if (clazz == null || method == null) {
			Log.e(TAG, "add api fail null input");
			return;
		}
		API_MAP_LOCK.writeLock().lock();
		try {
			Map<Class<?>, Set<Executable>> clazzSetMap = API_MAP.get(busName);
			if (clazzSetMap == null) {
				clazzSetMap = new HashMap<>();
				API_MAP.put(busName, clazzSetMap);
			}
			Set<Executable> methodSet = clazzSetMap.get(clazz);
			if (methodSet == null) {
				methodSet = new HashSet<>();
				clazzSetMap.put(clazz, methodSet);
			}
			methodSet.add(method);
		} finally {
			API_MAP_LOCK.writeLock().unlock();
		}
		Log.d(TAG, "added api "+clazz+"."+method);
	}

	/**
	 * With enforcement off every call passes; with it on and nothing registered for the bus, every
	 * call fails. Otherwise a call passes when a registered class is clazz or a supertype and one
	 * of its entries has the same name and parameter types, so an API registered on an interface
	 * also allows implementing classes.
	 */
	boolean checkApi(Class<?> clazz, Executable method) {
		Log.d(TAG, "check api " + busName + ":" + clazz + "." + method);
		if (method == null || clazz == null) {
			Log.e(TAG, "check api null input parameter");
			return false;
		}
		API_MAP_LOCK.readLock().lock();
		try {
			if (!SECURE_SET.contains(busName)) {
				Log.i(TAG, "check api not enabled");
				return true;
			}
			Map<Class<?>, Set<Executable>> clazzSetMap = API_MAP.get(busName);
			if (clazzSetMap == null) {
				Log.w(TAG, "check api service not exist " + busName);
				return false;
			}
			for (Map.Entry<Class<?>, Set<Executable>> entry : clazzSetMap.entrySet()) {
				Class<?> key = entry.getKey();
				if (!key.isAssignableFrom(clazz)) {
					continue;
				}
				Set<Executable> value = entry.getValue();
				for (Executable m : value) {
					if (m.getName().equals(method.getName())
							&& Arrays.equals(m.getParameterTypes(), method.getParameterTypes())) {
						Log.i(TAG, "check api succ " + busName + ":" + clazz + "." + method);
						return true;
					}
				}
			}
		} finally {
			API_MAP_LOCK.readLock().unlock();
		}
		Log.e(TAG, "check api fail " + busName + ":" + clazz + "." + method);
		return false;
	}

	// pending-session class
	class CtrlbusPendingSession {
		/**
		 * Latch used once per channel: the watcher blocks in getSucc, and traffic or clear
		 * releases it through setSucc.
		 */
		private long channelId;
		private boolean isSucc;
		private ConditionVariable dataCV;

		public CtrlbusPendingSession(long channelId) {
			this.channelId = channelId;
			this.isSucc = false;
			this.dataCV = new ConditionVariable(false);
		}

		/**
		 * The ConditionVariable stays open after this, so a later getSucc returns at once with the
		 * stored value.
		 */
		public void setSucc(boolean isSucc) {
			this.isSucc = isSucc;
			this.dataCV.open();
			Log.d(TAG, "open cv, isSucc = " + isSucc);
		}

		/**
		 * block returns when the variable is opened or the timeout passes; after a timeout isSucc
		 * is still false.
		 */
		public boolean getSucc(long timeoutMs) {
			Log.d(TAG, "block cv in " + timeoutMs + "ms");
			this.dataCV.block(timeoutMs);
			return isSucc;
		}
	}
}
