// Stand-in for Firebase encoders' AtProtobuf: builds a protobuf tag property.
package com.google.firebase.encoders.proto;

public final class AtProtobuf {
    public int tag;

    public static AtProtobuf builder() {
        return new AtProtobuf();
    }

    public AtProtobuf tag(int tag) {
        this.tag = tag;
        return this;
    }

    /** A copy holding the tag set so far. */
    public AtProtobuf build() {
        // Firebase builds a Protobuf annotation here, not another AtProtobuf.
        return new AtProtobuf().tag(tag);
    }
}
