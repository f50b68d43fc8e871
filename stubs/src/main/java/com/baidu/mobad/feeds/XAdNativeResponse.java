// Stand-in for the Baidu SDK's XAdNativeResponse, not the real SDK: a loaded Baidu native ad, of
// which the project only records the impression. Nothing in the stand-ins loads Baidu ads; a test
// implements this interface to make one.
package com.baidu.mobad.feeds;

import android.view.View;

public interface XAdNativeResponse {
    void recordImpression(View view);
}
