/*
 * Finds server runtimes registered with ServerCore that match a WebSphere version, either by exact
 * runtime type id or by the version checks in WASRuntimeUtil, and decides whether a runtime
 * supports JAX-WS tooling. The version-named getters pass a fixed type id with preferredStub true
 * to getRuntimeByTypeId or getCompatibleRuntimeByTypeId. Those two scan every registered runtime.
 * When stubs are preferred they return the first stub match at once; otherwise they keep the last
 * match that passes hasJaxWsSupport, or null when none does.
 */
package com.ibm.ast.ws.jaxws.emitter.util;

import com.ibm.ws.ast.st.core.WASRuntimeUtil;

import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IRuntimeType;
import org.eclipse.wst.server.core.ServerCore;

public class ServerUtils {
	
	/**
	 * getCompatibleRuntimeByTypeId recognises only these three ids.
	 */
	private static final String RUNTIME_TYPE_ID_V61 = "com.ibm.ws.ast.st.runtime.v61";
	private static final String RUNTIME_TYPE_ID_V70 = "com.ibm.ws.ast.st.runtime.v70";
	private static final String RUNTIME_TYPE_ID_V80 = "com.ibm.ws.ast.st.runtime.v80";
	
	public static IRuntime getWebSphereV61StubRuntime() {
		return getRuntimeByTypeId(RUNTIME_TYPE_ID_V61, true);
	}
	
	public static IRuntime getWebSphereV7StubRuntime() {
		return getRuntimeByTypeId(RUNTIME_TYPE_ID_V70, true);
	}
	
	public static IRuntime getWebSphereV8StubRuntime() {
		return getRuntimeByTypeId(RUNTIME_TYPE_ID_V80, true);
	}
	
	public static IRuntime getWebSphereV61StubCompatibleRuntime() {
		return getCompatibleRuntimeByTypeId(RUNTIME_TYPE_ID_V61, true);
	}
	
	public static IRuntime getWebSphereV7StubCompatibleRuntime() {
		return getCompatibleRuntimeByTypeId(RUNTIME_TYPE_ID_V70, true);
	}
	
	public static IRuntime getWebSphereV8StubCompatibleRuntime() {
		return getCompatibleRuntimeByTypeId(RUNTIME_TYPE_ID_V80, true);
	}
	
	/**
	 * Returns the first stub runtime whose id equals id, or null. A runtime with a null id is
	 * skipped, and a null id argument never matches.
	 */
	public static IRuntime getStubRuntimeById(String id) {
		IRuntime[] iRuntimes = ServerCore.getRuntimes();
		for (int i = 0; i < iRuntimes.length; i++) {
			IRuntime iRuntime = iRuntimes[i];
			if (iRuntime.isStub() && iRuntime.getId() != null && iRuntime.getId().equals(id))
				return iRuntime;
		}
		return null;
	}
	
	/**
	 * Unlike the type-id lookups, this makes no JAX-WS check. With preferredStub set, the first
	 * stub with this id is returned; otherwise the last runtime with this id in registry order
	 * wins.
	 */
	public static IRuntime getRuntimeById(String id, boolean preferredStub) {
		IRuntime[] iRuntimes = ServerCore.getRuntimes();
		IRuntime selectedRuntime = null;
		for (int i = 0; i < iRuntimes.length; i++) {
			IRuntime iRuntime = iRuntimes[i];
			if (iRuntime.getId() != null && iRuntime.getId().equals(id)) {
				if (preferredStub && iRuntime.isStub())
					return iRuntime;
				selectedRuntime = iRuntime;
			}
				
		}
		return selectedRuntime;
	}
	
	/**
	 * Example: with runtimes [A (this type, not a stub, supported), B (this type, stub)] and
	 * preferredStub true, A is kept first and then B is returned. With no stub of this type, the
	 * last supported runtime of the type is returned.
	 */
	public static IRuntime getRuntimeByTypeId(String id, boolean preferredStub) {
		IRuntime[] iRuntimes = ServerCore.getRuntimes();
		IRuntime selectedRuntime = null;
		for (int i = 0; i < iRuntimes.length; i++) {
			IRuntime iRuntime = iRuntimes[i];
			IRuntimeType iRuntimeType = iRuntime.getRuntimeType();
			if (iRuntimeType != null && iRuntimeType.getId().equals(id)) {
				if (preferredStub && iRuntime.isStub())
					return iRuntime;
				if (hasJaxWsSupport(iRuntime))
					selectedRuntime = iRuntime;
			}
				
		}
		return selectedRuntime;
	}
	
	public static IRuntime getCompatibleRuntimeByTypeId(String id, boolean preferredStub) {
		IRuntime[] iRuntimes = ServerCore.getRuntimes();
		IRuntime selectedRuntime = null;
		for (int i = 0; i < iRuntimes.length; i++) {
			IRuntime iRuntime = iRuntimes[i];
			
			// The id is tested for each runtime, so an id other than the three constants matches
			// nothing and the method returns null after the full scan.
			if (id.equals(RUNTIME_TYPE_ID_V61)) {
				if (WASRuntimeUtil.isWASv61RuntimeType(iRuntime.getRuntimeType())) {
					if (preferredStub && iRuntime.isStub())
						return iRuntime;
					if (hasJaxWsSupport(iRuntime))
						selectedRuntime = iRuntime;
				}
			} else if (id.equals(RUNTIME_TYPE_ID_V70)) {
				if (WASRuntimeUtil.isWASv70RuntimeType(iRuntime.getRuntimeType())) {
					if (preferredStub && iRuntime.isStub())
						return iRuntime;
					if (hasJaxWsSupport(iRuntime))
						selectedRuntime = iRuntime;
				}
			} else if (id.equals(RUNTIME_TYPE_ID_V80)) {
				if (WASRuntimeUtil.isWASv80RuntimeType(iRuntime.getRuntimeType())) {
					if (preferredStub && iRuntime.isStub())
						return iRuntime;
					if (hasJaxWsSupport(iRuntime))
						selectedRuntime = iRuntime;
				}
			}
			
		}
		return selectedRuntime;
	}
	
	/**
	 * Asks ActiveBundleDirectoryFilter for a directory name for bundleName under bundlesParent. It
	 * returns that name appended to bundlesParent, or null when the filter reports none.
	 */
	public static IPath getBundleFromDirectory(IPath bundlesParent, String bundleName) {
		ActiveBundleDirectoryFilter filter = new ActiveBundleDirectoryFilter(bundlesParent.toFile(), bundleName);
		String latestBundleName = filter.getActiveBundleDirectoryName();
		if (latestBundleName != null)
			return bundlesParent.append(latestBundleName);
		
		return null;
	}
	
	/**
	 * A 6.1 runtime qualifies only if it is a stub or has the WEBSERVICES feature pack installed.
	 * Any runtime that WASRuntimeUtil counts as 7.0 or later qualifies. All others do not.
	 */
	public static boolean hasJaxWsSupport(IRuntime runtime) {
		if (WASRuntimeUtil.isWASv61Runtime(runtime)){
			if (runtime.isStub() || WASRuntimeUtil.isFeaturePackInstalled(runtime, "WEBSERVICES")) {
				return true;
			}
		} else if (WASRuntimeUtil.isWASv70OrLaterRuntime(runtime)) {
			return true;
		}
		
		return false;
	}
}
