// Stand-in for the queue server's client library: its calls to the server, each over a TCP connection of its own.
package ru.almetor.qsystem.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.LinkedList;

import ru.almetor.qsystem.common.cmd.RpcGetSelfSituation;
import ru.almetor.qsystem.common.exceptions.QException;
import ru.almetor.qsystem.common.model.INetProperty;
import ru.almetor.qsystem.server.model.QServiceTree;
import ru.almetor.qsystem.server.model.QUser;
import ru.almetor.qsystem.server.model.results.QResult;

@SuppressWarnings("unchecked")
public class NetCommander {

    public static LinkedList<QUser> getUsers(final INetProperty netProperty) throws QException {
        return (LinkedList<QUser>) send(netProperty, "users");
    }

    public static LinkedList<QResult> getResultsList(final INetProperty netProperty) throws QException {
        return (LinkedList<QResult>) send(netProperty, "results");
    }

    public static QServiceTree getServiсes(final INetProperty netProperty) throws QException {
        return (QServiceTree) send(netProperty, "services");
    }

    // the stand-in server answers each request in full, forced or not
    public static RpcGetSelfSituation.SelfSituation getSelfServices(final INetProperty netProperty, final Long userId, final Boolean forced) throws QException {
        return (RpcGetSelfSituation.SelfSituation) send(netProperty, "self", userId);
    }

    private static Object send(final INetProperty netProperty, final Object... request) throws QException {
        try (Socket socket = new Socket(netProperty.getAddress(), netProperty.getPort())) {
            final ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.writeObject(request);
            out.flush();
            return new ObjectInputStream(socket.getInputStream()).readObject();
        } catch (IOException | ClassNotFoundException ex) {
            throw new QException(ex);
        }
    }
}
