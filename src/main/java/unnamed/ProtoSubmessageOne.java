package unnamed;

// A submessage of the app's schema; its fields were stripped.
public final class ProtoSubmessageOne {
}
