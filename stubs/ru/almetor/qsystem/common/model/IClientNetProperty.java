// Stand-in for the queue server's client library: where the server and the client are.
package ru.almetor.qsystem.common.model;

public interface IClientNetProperty extends INetProperty {

    Integer getClientPort();
}
