// Stand-in for the Easemob SDK's EMMessageBody (base of all message bodies).
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
