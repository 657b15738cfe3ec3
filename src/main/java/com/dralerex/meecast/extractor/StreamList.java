/*
 * Wraps a list of FmtStreamMap streams in one object; the list may be null.
 */
package com.dralerex.meecast.extractor;

import java.util.List;

public class StreamList {
    public List<FmtStreamMap> streams;
}
