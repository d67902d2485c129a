/*
 * Groups a header, named string vectors, session info and send info for one outgoing packet;
 * getFixedSize adds the fixed sizes of the string part, session part and header.
 */
package com.qualelio.AnalyseMain;

/**
 * 发送的数据报文
 * 
 */
class DataPackage {
	DataHeader mDataHeader = new DataHeader();
	CharArrayInfo mCharArrayInfo = new CharArrayInfo();
	SessionArryInfo mSessionArrayInfo = new SessionArryInfo();
	SendArrayInfo mSendArrayInfo = new SendArrayInfo();

	static int getFixedSize()
	{
		return CharArrayInfo.getFixedSize() + SessionInfo.getFixedSize() + DataHeader.getFixedSize();
	}
}
