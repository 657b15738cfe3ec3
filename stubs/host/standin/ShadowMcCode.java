/*
 * Stand-in for the app's native library "mcast" (com.dralerex.rm.McCode) under Robolectric, where
 * com.dralerex.rm is an instrumented package and System.loadLibrary does nothing. The real library
 * activates the device against the maker's licence server; this one contacts nothing and always
 * refuses: registration fails (-1) and the status stays "not activated" (0), never 128 (activated),
 * so DeviceActiveService keeps scheduling its retries.
 */
package standin;

import com.dralerex.rm.McCode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(McCode.class)
public class ShadowMcCode {

    @Implementation
    protected int nativeRegisterMeecastInit() {
        return 0;
    }

    @Implementation
    protected int nativeRegisterMeecast() {
        return -1;
    }

    @Implementation
    protected int nativeGetMeecastStatus() {
        return 0;
    }
}
