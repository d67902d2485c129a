/*
 * Packet header fields; getFixedSize always reports 32.
 */
package com.qualelio.AnalyseMain;

/**
 * 报文头结构
 * 
 */
class DataHeader
{
	int pkg_len = 0;
	int proto_version = 0;
	int seq_no = 0;
	int Ip = 0;
	long pkg_hash = 0;

	static int getFixedSize()
	{
		return 32;
	}
}
