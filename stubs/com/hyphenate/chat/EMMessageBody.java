// Stand-in for the chat SDK (Hyphenate/Easemob): a message's body.
package com.hyphenate.chat;

/** What a message carries; text is the only kind the app sends. */
public abstract class EMMessageBody {
}
