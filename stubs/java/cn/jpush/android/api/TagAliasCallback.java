// Stand-in for JPush's TagAliasCallback (not served by any registry): the result of setAliasAndTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /** code 0 = success; 6002 = timeout in the real service. */
    void gotResult(int code, String alias, Set<String> tags);
}
