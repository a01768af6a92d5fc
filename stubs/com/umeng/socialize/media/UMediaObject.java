// Stand-in for the Umeng social SDK's UMediaObject: anything that can be shared.
package com.umeng.socialize.media;

public interface UMediaObject {
}
