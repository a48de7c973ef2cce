// Stand-in for the queue server: answers NetCommander's calls from a data file (stubs/queue.txt),
// read again at each request. Start: QServer <port> <data file>
package ru.almetor.qsystem.server;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ru.almetor.qsystem.common.cmd.RpcGetSelfSituation.SelfService;
import ru.almetor.qsystem.common.cmd.RpcGetSelfSituation.SelfSituation;
import ru.almetor.qsystem.common.cmd.RpcGetSelfSituation.StPair;
import ru.almetor.qsystem.common.model.QCustomer;
import ru.almetor.qsystem.server.model.QService;
import ru.almetor.qsystem.server.model.QServiceTree;
import ru.almetor.qsystem.server.model.QUser;
import ru.almetor.qsystem.server.model.results.QResult;

public class QServer {

    public static void main(final String[] args) throws IOException {
        serve(new ServerSocket(Integer.parseInt(args[0])), new File(args[1]));
    }

    public static void serve(final ServerSocket server, final File data) {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                final Object[] request = (Object[]) new ObjectInputStream(socket.getInputStream()).readObject();
                final ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
                out.writeObject(answer(request, Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)));
                out.flush();
            } catch (Exception ex) {
                System.err.println("QServer: " + ex);
            }
        }
    }

    private static Object answer(final Object[] request, final List<String> lines) {
        final Map<String, String[]> services = rows(lines, "service");
        switch ((String) request[0]) {
            case "users":
                final LinkedList<QUser> users = new LinkedList<>();
                for (String[] u : rows(lines, "user").values()) {
                    users.add(new QUser(Long.valueOf(u[1]), u[2], u[3], ids(u[4]).size()));
                }
                return users;
            case "results":
                final LinkedList<QResult> results = new LinkedList<>();
                for (String[] r : rows(lines, "result").values()) {
                    results.add(new QResult(Long.valueOf(r[1]), r[2]));
                }
                return results;
            case "services":
                final Map<String, QService> nodes = new HashMap<>();
                for (String[] s : services.values()) {
                    nodes.put(s[1], new QService(s[3]));
                }
                QService root = null;
                for (String[] s : services.values()) {
                    if ("0".equals(s[2])) {
                        root = nodes.get(s[1]);
                    } else {
                        nodes.get(s[2]).getChildren().add(nodes.get(s[1]));
                    }
                }
                return new QServiceTree(root);
            case "self":
                final Collection<String[]> visitors = rows(lines, "visitor").values();
                final LinkedList<SelfService> own = new LinkedList<>();
                for (String id : ids(rows(lines, "user").get(request[1].toString())[4])) {
                    final SelfService service = new SelfService(services.get(id)[3]);
                    for (String[] v : visitors) {
                        if (v[2].equals(id) && "wait".equals(v[4])) {
                            service.getLine().add(new StPair(v[1], v[3]));
                        }
                    }
                    own.add(service);
                }
                QCustomer customer = null;
                final LinkedList<QCustomer> postponed = new LinkedList<>();
                for (String[] v : visitors) {
                    if (v[4].equals("call:" + request[1])) {
                        customer = new QCustomer(Integer.valueOf(v[1]), null);
                    } else if (v[4].startsWith("postpone")) {
                        postponed.add(new QCustomer(Integer.valueOf(v[1]), v[4].contains(":") ? Long.valueOf(v[4].substring(9)) : null));
                    }
                }
                return new SelfSituation(own, customer, postponed);
            default:
                throw new IllegalArgumentException("Unknown request " + request[0]);
        }
    }

    // the file's rows of one kind in their order, by their second field
    private static Map<String, String[]> rows(final List<String> lines, final String kind) {
        final Map<String, String[]> rows = new LinkedHashMap<>();
        for (String line : lines) {
            final String[] row = line.split(";", -1);
            if (row[0].equals(kind)) {
                rows.put(row[1], row);
            }
        }
        return rows;
    }

    private static List<String> ids(final String list) {
        return list.isEmpty() ? new LinkedList<String>() : Arrays.asList(list.split(","));
    }
}
