package com.huawei.hwddmp.servicebus;

import android.content.Context;

import com.huawei.hwddmp.sessionservice.IFileReceiveListener;
import com.huawei.hwddmp.sessionservice.IFileSendListener;
import com.huawei.hwddmp.sessionservice.SessionImpl;

import java.util.List;

/**
* This class is the channel interface. All channel types must implement it.
*
*/
public interface IChannel {
    /**
    * Invalid channel type.
    *
    */
    static final int UNKNOWN_CHANNEL  = 0x00;

    /**
    * Direct channel type.
    *
    */
    static final int DIRECT_CHANNEL   = 0x01;

    /**
    * Stub channel type.
    *
    */
    static final int STUB_CHANNEL     = 0x02;

    /**
    * Data file channel type.
    *
    */
    static final int DFILE_CHANNEL    = 0x03;

    /**
    * Data message channel type.
    *
    */
    static final int DMSG_CHANNEL    = 0x04;
    /**
    * Max send file number.
    *
    */
    static final int MAX_SEND_FILE_NUM    = 500;

    /**
    * Get the channel id.
    *
    * @return The channel id.
    *
    */
    public long getChannelId();

    /**
    * Get the bus name of the local end of this channel.
    *
    * @return The bus name of the local end of this channel.
    *
    */
    public String getMyBusName() ;

    /**
    * Get the rootDir of file channel.
    *
    * @return The rootDir of file channel.
    *
    */
    public String getRootDir();

    /**
    * Get the bus name of the peer end of this channel.
    *
    * @return The bus name of the peer end of this channel.
    *
    */
    public String getPeerBusName() ;

    /**
    * Get the encryption overhead length.
    *
    * @return The encryption overhead length.
    *
    */
    public int getEncryptOverhead();

    /**
    * Is this channel at the server side or client side of the underlying sock.
    *
    * @return TRUE if at server side, FALSE if at client side.
    *
    */
    public boolean isServerSide();

    /**
    * Get the bus version of the peer end of this channel.
    *
    * @return The bus version of the peer end of this channel.
    *
    */
    public int getBusVersion() ;

    /**
    * Get the certificate of the peer end of this channel.
    *
    * @return The certificate of the peer end of this channel.
    *
    */
    public String getPeerCert() ;

    /**
    * Get the IP of the peer end of this channel.
    *
    * @return The IP of the peer end of this channel.
    *
    */
    public String getPeerIp() ;

    /**
    * Get the IP of this local end of this channel.
    *
    * @return The IP of the local end of this channel.
    *
    */
    public String getMyIp() ;

    /**
    * Get the device ID of the peer end of this channel.
    *
    * @return The device ID of the peer end of this channel.
    *
    */
    public String getPeerDeviceId();

    /**
    * Get the group ID of the peer end of this channel.
    *
    * @return The group ID of the peer end of this channel.
    *
    */
    public String getGroupId();

    /**
    * Get the package name of the user in the peer end of the channel.
    *
    * @return The package name of the user in the peer end of the channel.
    *
    */
    public String getPeerPkgName() ;

    /**
    * Get the Process ID of the user in the peer end of the channel.
    *
    * @return The Process ID of the user in the peer end of the channel.
    *
    */
    public int getPeerPid() ;

    /**
    * Get the User ID of the user in the peer end of the channel.
    *
    * @return The User ID of the user in the peer end of the channel.
    *
    */
    public int getPeerUid() ;

    /**
    * Get the channel type defined in this interface.
    *
    * @return The channel type defined in this interface.
    *
    */
    public int getChannelType();

    /**
    * Get the route type defined in RouteType class.
    *
    * @return The route type defined in RouteType class.
    *
    */
    public int getRouteType();

    /**
    * Set the channel into enabled state.
    *
    * @return The result of enabling the channel.
    *
    */
    public int enable();

    /**
    * Is this channel enabled to send data.
    *
    * @return Return true if the channel is enabled.
    *
    */
    public boolean isEnabled();

    /**
    * Disable this channel.
    *
    * @return The result of disabling the channel.
    *
    */
    public int disable();

    /**
    * Close the channel.
    *
    * @return The result of closing the channel.
    *
    */
    public int close(boolean onlyLocalEnd);

    /**
    * Is this channel alive.
    *
    * @return True for alive, False otherwise.
    *
    */
    public boolean isAlive();

    /**
    * Can this channel be removed from map.
    *
    * @return True for it can be removed, False for it can't.
    *
    */
    public boolean canRemoveFromMap();

    /**
    * Send a message to the peer side.
    *
    */
    public int sendMessage(byte[] message, boolean freeMsg);
    
    /**
    * Send data to the peer side.
    *
    */
    public int sendBytes(byte[] buffer);
    
    /**
    * Send data to the peer side.
    *
    */
    public int sendBytes(byte[] buffer, int offset, int length);

    /**
    * Send files to the peer side.
    *
    */
    public int sendFile(List<String> fileNameList, List<String> desFileNameList);

    /**
    * Register the listener of received files.
    *
    * @return True for success, False for failure.
    *
    */
    public boolean setFileReceiveListener(IFileReceiveListener listener, String rootDir);

    /**
    * Register the listener of sent files.
    *
    * @return True for success, False for failure.
    *
    */
    public boolean setFileSendListener(IFileSendListener listener);

    public void setRemoveCondition();

    public int onDataAvailable(SessionImpl session);
    
    public int onDataAvailable(SessionImpl session, byte[] data); 

    public void setContext(Context context); 
    
    /**
     * The argument order differs from send: timeout comes before length here. Swapping them
     * compiles without error because both are ints.
     */
    public int recv(byte[] buffer, int timeout , int length);
    
    /**
     * offset and length select a slice of buffer, so callers need not copy it out. Packet defines
     * the FLAG_* values for the header flags field in this package.
     */
    public int send(byte[] buffer, int offset, int length, int flag);
    
    /**
     * Input and output are each given as array, offset and length, so parts of one array can serve
     * as both without copies. getEncryptOverhead reports the overhead length to allow for when
     * sizing outBuf.
     */
    public int encrypt(byte[] inData, int inDataOff, int inDataLen, byte[] outBuf, int outBufOff, int outBufLen);
    
    /**
     * Uses the same array, offset and length layout as encrypt.
     */
    public int decrypt(byte[] inData, int inDataOff, int inDataLen, byte[] outBuf, int outBufOff, int outBufLen);
    
    /**
     * These return the listeners registered through setFileReceiveListener and
     * setFileSendListener.
     */
    public IFileReceiveListener getFileReceiveListener();

    public IFileSendListener getFileSendListener();
    
    /**
     * Reports its result as an int code, like enable and disable, rather than as a boolean.
     */
    public int setWifiLowLatencyMode(boolean enabled);
    
}
