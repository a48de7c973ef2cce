// Stand-in for the queue server's client library: where the server is.
package ru.almetor.qsystem.common.model;

import java.net.InetAddress;

public interface INetProperty {

    Integer getPort();

    InetAddress getAddress();
}
