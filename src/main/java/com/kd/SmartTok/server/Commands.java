/*
 * Builds and sends binary control packets, and separately publishes MQTT control requests as JSON.
 * Commands are 6-byte records queued in mutableData through setCommand and the submit variants;
 * makePacket puts a 13-byte header in front of them, and submitCommand writes the packet to socket
 * on a new thread and then clears the queue. seq, cmd, dataLength, cmdCnt and mutableData are
 * shared state guarded by this object's lock during queuing and sending, and setGatewayID must be
 * called before queuing because it clears the queue.
 */
package com.kd.SmartTok.server;

import com.google.gson.Gson;
import com.kd.SmartTok.activity.common.BaseActivity;
import com.kd.SmartTok.aws.helper.AWSIoTMqttHelper;
import com.kd.SmartTok.aws.message.mqtt.Request1stControl;
import com.kd.SmartTok.utils.Logs;

import java.math.BigInteger;
import java.net.Socket;
import java.util.ArrayList;

public class Commands {
    public byte seq = 0;
    public byte cmd = -125;
    /**
     * A byte: clear sets it to 15 and each command adds 6, so it stays positive only up to 18
     * queued commands (15 + 6 * 18 = 123).
     */
    public byte dataLength = 0;
    /**
     * Expected to be 8 bytes: makePacket copies it to indexes 4 to 11 and puts the command count
     * at 12.
     */
    public byte[] gatewayID = new byte[8];
    public byte cmdCnt = 0;
    /**
     * Queued records sit back to back; 256 bytes hold 42 records of 6 bytes.
     */
    public byte[] mutableData = new byte[256];

    public Socket socket = null;

    public BaseActivity activity;

    /**
     * Fills a Request1stControl with a session ID made of the client ID followed by the current
     * millisecond time, the send and response topics, the device address split, and the mode and
     * parameter list.
     */
    public void requestControl(final String mode, final ArrayList param){

        Request1stControl request1stControl = new Request1stControl();

        request1stControl.sessionID = AWSIoTMqttHelper.getClientId() + System.currentTimeMillis();
        request1stControl.clientID = AWSIoTMqttHelper.getClientId();

        request1stControl.requestTopic = AWSIoTMqttHelper.getInstance().createSendTopic("control");
        request1stControl.responseTopic = AWSIoTMqttHelper.getInstance().createResponseTopic("res");

        // getDeviceID must have at least 16 characters: the first 12 become macAddress and
        // characters 12 to 15 additionalValue; a shorter ID makes substring throw.
        Logs.e("mqttdeviceid" + AWSIoTMqttHelper.getDeviceID() + " : " + AWSIoTMqttHelper.getDeviceID().substring(0,12));

        request1stControl.request.macAddress = AWSIoTMqttHelper.getDeviceID().substring(0,12);
        request1stControl.request.additionalValue = AWSIoTMqttHelper.getDeviceID().substring(12,16);

        request1stControl.request.registerAt = System.currentTimeMillis();

        request1stControl.request.mode = mode;
        request1stControl.request.param = param;

        Logs.e("request1stControl : " + request1stControl + "param :" + param);

        // Serializes the whole request, including the requestTopic and responseTopic fields, with
        // Gson and publishes it on a newly created control send topic.
        AWSIoTMqttHelper.getInstance().publish(AWSIoTMqttHelper.getInstance().createSendTopic("control"), new Gson().toJson(request1stControl));
    }

    /**
     * Resets the queue; 0x0F is 15, the 13 header bytes plus 2, which matches the dataLength - 2
     * array size in submitCommand. gatewayID and socket are left unchanged.
     */
    public void clear() {
        seq = 0;
        cmd = -125;
        dataLength = 0x0F;
        cmdCnt = 0;
        mutableData = new byte[256];
    }

    public void setGatewayID( String macAddress) {
        byte[] macBytes = new byte[8];

        // Reads two hex digits per byte, upper or lower case: "0a1B" gives 0x0A and 0x1B with the
        // other 6 bytes left 0; an odd last character is ignored, and values above 7F wrap to
        // negative bytes with the same bits.
        int idx = 0;
        for(int i = 0; i < macAddress.length()-1; i+=2, idx++)
            macBytes[idx] = (byte)Integer.parseInt(macAddress.substring(i,i+2), 16);

        setGatewayID(macBytes);
    }

    public void setGatewayID( byte[] gatewayID) {
        // Drops any queued commands, so change the gateway before queuing; the array itself is
        // stored, not copied.
        clear();
        this.gatewayID = gatewayID;
    }

    /**
     * Copies the first 6 bytes of data into the next free slot at cmdCnt * 6; for example the
     * third record goes to indexes 12 to 17.
     */
    public void addCommand(byte[] data) {
        for( int i = 0; i < 6; i++ )
            mutableData[cmdCnt * 6 + i] = data[i];

        dataLength += 6;
        cmdCnt++;
    }

    /**
     * Layout: 0 seq, 1 cmd, 2 dataLength, 3 zero, 4 to 11 gateway ID, 12 command count, then the
     * records from 13 on; data must already be sized to hold them.
     */
    public byte[] makePacket( byte[] data ) {
        data[0] = seq;
        data[1] = cmd;
        data[2] = dataLength;
        data[3] = 0;

        for( int i = 0; i < gatewayID.length; i++ ) {
            data[4 + i] = gatewayID[i];
            Logs.e("COMMAND PPP=============", String.format("%02x", gatewayID[i]));
        }

        data[12] = cmdCnt;
        // Copies exactly cmdCnt records; with 2 commands, indexes 13 to 24 come from mutableData 0
        // to 11.
        for ( int i = 13; i < 6 * cmdCnt + 13; i++ )
            data[i] = mutableData[i - 13];

        return data;
    }

    public byte[] setCommand(byte roomId, byte cmd) {
        return setCommand(roomId, cmd, true);
    }

    public byte[] setCommand(byte roomId, byte cmd, boolean isSubmit) {
        // An empty queue restarts from clear(), so the first record after a send starts with
        // dataLength 15 and a new buffer, even when isSubmit is false.
        if( cmdCnt == 0 ) {
            clear();
        }

        // Record layout: room, command, then four parameter bytes the submit variants fill: 3
        // week, 4 hour, 5 minute or temperature.
        byte[] data = {roomId, cmd, 0, 0, 0, 0};
        if( isSubmit )
            submitCommand(data);
        return data;
    }

    public byte[] submitTemp(byte roomId, byte cmd, int temp) {
        return submitTemp(roomId, cmd, temp, true);
    }

    public byte[] submitTemp(byte roomId, byte cmd, int temp, boolean isSubmit) {
        // Passes false so the record is queued only after byte 5 is set; addCommand copies the
        // bytes, so queuing first would send a zero.
        byte[] command = setCommand(roomId, cmd, false);
        // The cast keeps the low 8 bits, so 300 becomes 44.
        command[5] = (byte)temp;

        if( isSubmit ) {
            submitCommand(command);
        }

        return command;
    }

    public byte[] submitReserve(byte roomId, byte cmd, int hour, int minute) {
        return submitReserve(roomId, cmd, hour, minute, true);
    }

    public byte[] submitReserve(byte roomId, byte cmd, int hour, int minute, boolean isSubmit) {
        // Queued only after bytes 4 and 5 are set, for the same reason as submitTemp.
        byte[] command = setCommand(roomId, cmd, false);
        command[4] = (byte)hour;
        command[5] = (byte)minute;

        if( isSubmit ) {
            submitCommand(command);
        }

        return command;
    }

    public byte[] submitReserve(byte roomId, byte cmd, int  week, int hour, int minute) {
        return submitReserve(roomId, cmd, week, hour, minute, true);
    }

    public byte[] submitReserve(byte roomId, byte cmd, int  week, int hour, int minute, boolean isSubmit) {
        // Week goes in byte 3, the one slot the hour-and-minute variant leaves at 0.
        byte[] command = setCommand(roomId, cmd, false);
        command[3] = (byte)week;
        command[4] = (byte)hour;
        command[5] = (byte)minute;

        if( isSubmit ) {
            submitCommand(command);
        }

        return command;
    }

    /**
     * Runs the socket write on a new thread, because Android disallows network calls on the main
     * thread. The thread builds, sends and clears the packet holding the same lock as queuing, so
     * the commands queued by then go out together and none is lost or sent twice.
     */
    public synchronized void submitCommand() {

        final Thread thread = new Thread( new Runnable() {
            @Override
            public void run() { synchronized (Commands.this) {
                // With no socket, nothing is sent and queued commands are kept. With nothing
                // queued (an earlier thread sent it), no empty packet is sent.
                if (socket == null || cmdCnt == 0)
                    return;

                // 13 header bytes plus 6 per command: with one command dataLength is 21 and the
                // array is 19 bytes.
                byte data[] = new byte[dataLength - 2];
                byte[] sendBuffer = makePacket(data);

                // Joins the signed decimal values with no separator, so bytes 1 and -125 print as
                // "1-125".
                String packetStr = "";

                for( byte b : sendBuffer ) {
                    packetStr += String.valueOf(b);
                }

                System.out.println(packetStr);
                // BigInteger reads the buffer as a two's-complement number and its hex form drops
                // leading zeros, so a leading 0 seq byte does not show: bytes 0 and -125 print as
                // "83".
                Logs.e("COMMAND=============", new BigInteger(sendBuffer).toString(16));


                try {
                    // A failed write is only printed, and clear() below still runs, so those
                    // commands are dropped, not retried.
                    socket.getOutputStream().write(sendBuffer);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                clear();
            } }
        });

        thread.start();
    }

    /**
     * Synchronized with the sending thread's lock, so a send never sees a record that is only
     * partly added.
     */
    public synchronized void submitCommand(byte[] packet) {
        addCommand(packet);
        submitCommand();
    }
}
