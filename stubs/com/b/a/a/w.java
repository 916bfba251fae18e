// com.b.a.a.w: loopj android-async-http 1.4.6's ResponseHandlerInterface under its renamed name;
// it is the served com.loopj.android.http.ResponseHandlerInterface.
package com.b.a.a;

import com.loopj.android.http.ResponseHandlerInterface;

public interface w extends ResponseHandlerInterface {
}
