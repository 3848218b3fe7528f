// Stand-in for the Tencent COS SDK's region/endpoint enum (obfuscated com.tencent.cos.a.c_2).
// The replacement always talks to the stand-in server at sydetro.server, whatever the region.
package com.tencent.cos.a;

public enum c_2 {
    COS_GZ
}
