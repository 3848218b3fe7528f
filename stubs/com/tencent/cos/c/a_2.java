// Stand-in for the Tencent COS SDK's request base type (obfuscated com.tencent.cos.c.a_2):
// only the type the upload listener's callbacks name.
package com.tencent.cos.c;

public abstract class a_2 {
}
