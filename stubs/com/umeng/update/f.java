// Stand-in for the Umeng update SDK: UpdateResponse (there is never one, see c).
package com.umeng.update;

public class f {
}
