// Stand-in for the Umeng update SDK: UpdateResponse (there is never one, see UmengUpdateAgent).
package com.umeng.update;

public class UpdateResponse {
}
