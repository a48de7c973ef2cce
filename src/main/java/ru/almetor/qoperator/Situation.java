/*
 * Process-wide holder of the operator client's state, reached through get() and shared by the
 * activities. Given server settings, refreshUsers loads the service leaves, the result names and
 * the user list. refreshSituation then asks the server for the current user's own situation.
 * setSituation turns that answer into a grouped list model of services and waiting visitors, plus
 * the called customer and the user's postponed customers. setUser and a net property must be in
 * place before refreshSituation, because the request uses both.
 */
package ru.almetor.qoperator;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ru.almetor.qsystem.common.NetCommander;
import ru.almetor.qsystem.common.QLog;
import ru.almetor.qsystem.common.cmd.RpcGetSelfSituation;
import ru.almetor.qsystem.common.exceptions.QException;
import ru.almetor.qsystem.common.model.INetProperty;
import ru.almetor.qsystem.common.model.QCustomer;
import ru.almetor.qsystem.server.model.ISailListener;
import ru.almetor.qsystem.server.model.QService;
import ru.almetor.qsystem.server.model.QServiceTree;
import ru.almetor.qsystem.server.model.QUser;
import ru.almetor.qsystem.server.model.results.QResult;
import ru.almetor.qsystem.swing.TreeNode;

public class Situation {
    public static int extPriorClient = 0;
    public static String trialLong = null;
    public static String trialShort = null;

    // лист результатов
    private final LinkedHashMap<String, Long> results = new LinkedHashMap<>();
    /**
     * Holds the distinct numbers of customers seen as called across all setSituation calls. Once
     * it holds more than three, the two trial strings are filled.
     */
    private final HashSet<Integer> nums = new HashSet<>();
    // посетителей в очереди для этого пользователя
    public int visitorsCount = 0;
    // свой пользователь
    private QUser user;
    private INetProperty netProperty;
    private RpcGetSelfSituation.SelfSituation plan;
    public ListDataHolder adapter;
    // список пользователей
    private LinkedList<QUser> users = new LinkedList<>();
    // лист услуг
    private LinkedList<QService> servicesList = new LinkedList<>();

    //Результаты. Подготовлено.
    private LinkedList<QResult> resultsList;

    // Очередь отложенных клиентов для самого пользователя.
    private LinkedList<QCustomer> postponedList = new LinkedList<>();
    private RpcGetSelfSituation.SelfSituation userPlan;
    /**
     * Written on each setSituation call, even when the plan has no services.
     */
    private long refreshTime = 0;
    // посетитель который вызван для этого пользователя
    private QCustomer customer;

    private Situation() {
    }

    /**
     * The holder class is initialized on the first call, so the single instance is created once,
     * under the JVM's class-initialization locking.
     */
    public static Situation get() {
        return SituationHolder.ourInstance;
    }

    public LinkedList<QCustomer> getPostponedList() {
        return postponedList;
    }

    public QUser getUser() {
        return user;
    }

    public void setUser(final QUser user) {
        this.user = user;
    }

    public LinkedList<QUser> getUsers() {
        return users;
    }

    public LinkedList<QService> getServices() {
        return servicesList;
    }

    public INetProperty getNetProperty() {
        return netProperty;
    }

    public void setNetProperty(final INetProperty netProperty) {
        this.netProperty = netProperty;
    }

    public LinkedList<QUser> refreshUsers(final INetProperty netProperty) {
        setNetProperty(netProperty);
        return refreshUsers();
    }

    /**
     * Returns null when no net property is set or when any step fails. results is cleared first so
     * that getResults fetches again, while services load only once per process. users is replaced
     * only after the server call returns, so a failure keeps the previous list.
     */
    public LinkedList<QUser> refreshUsers() {
        LinkedList<QUser> list = null;
        if (getNetProperty() != null) {
            try {
                results.clear();
                getAllServices();
                getResults();
                users = NetCommander.getUsers(netProperty);
            } catch (Exception ex) {
                Log.e("QSystem", "Error", ex);
                return list;
            }
            list = users;
        }
        return list;
    }

    public LinkedList<QResult> getResultsList() {
        // Before results have been loaded, callers get a new empty list rather than null.
        return resultsList == null ? new LinkedList<QResult>() : resultsList;
    }

    private LinkedHashMap<String, Long> getResults() throws QException {
        if (results.isEmpty()) {
            resultsList = NetCommander.getResultsList(netProperty);
            for (QResult result : resultsList) {
                results.put(result.getName(), result.getId());
            }
        }
        return results;
    }

    /**
     * The list is cached: the server is asked only while it is null or empty. Only leaf nodes are
     * kept, so group nodes of the service tree never appear. A missing root throws QException,
     * which refreshUsers catches.
     */
    private LinkedList<QService> getAllServices() throws QException {
        if (servicesList == null || servicesList.isEmpty()) {
            final QService service = NetCommander.getServiсes(netProperty).getRoot();
            if (service == null) {
                throw new QException("Getting services list is failure.");
            }
            servicesList = new LinkedList<>();
            // собираем только листья дерева услуг
            QServiceTree.sailToStorm(service, new ISailListener() {
                @Override
                public void actionPerformed(final TreeNode treeNode) {
                    if (treeNode.isLeaf()) {
                        servicesList.add((QService) treeNode);
                    }
                }
            });
        }
        return servicesList;
    }

    public boolean refreshClient() {
        return refreshSituation(true);
    }

    public boolean refreshSituation() {
        return refreshSituation(null);
    }

    /**
     * forced is passed through unchanged, and null leaves it unset for the server call. Any
     * Throwable, including one caused by a null user or net property, is logged and turned into
     * false.
     */
    public boolean refreshSituation(final Boolean forced) {
        boolean setSituation;
        try {
            setSituation = setSituation(NetCommander.getSelfServices(netProperty, user.getId(), forced));
        } catch (Throwable th) {
            QLog.l().logger().error("Ошибка при обновлении состояния: ", th);
            setSituation = false;
        }
        return setSituation;
    }

    /**
     * When the plan has no services, this returns false without touching the lists, the adapter or
     * the customer.
     */
    public boolean setSituation(final RpcGetSelfSituation.SelfSituation plan) {
        if (nums.size() > 3) {
            trialLong = "This is demo version. Help to QSystem and buy this app on store.yandex.com";
            trialShort = "DEMO";
        }

        QLog.l().logger().trace("Обновляем видимую ситуацию.");
        refreshTime = System.currentTimeMillis();
        if (plan.getSelfservices() == null) {
            return false;
        }
        this.plan = plan;
        int inCount = 0;
        // A null extPror keeps the previous static value.
        if (plan.getExtPror() != null) {
            extPriorClient = plan.getExtPror();
        }

        final List<Map<String, String>> groupData = new LinkedList<>();
        final List<ArrayList<Map<String, String>>> childData = new LinkedList<>();


        // Groups are built in three passes: services with waiting visitors, then services with
        // none, then three blank rows. With A waiting 2, B waiting 0 and C waiting 1, the order is
        // A, C, B and three blanks, and visitorsCount becomes 3. groupData and childData always
        // grow together, so index i in one matches index i in the other.
        for (RpcGetSelfSituation.SelfService serv : plan.getSelfservices()) {
            int count = serv.getCountWait();
            if (count != 0) {
                final String serviceName = serv.getServiceName();

                final Map<String, String> m = new HashMap<>();
                m.put("groupName", serviceName);
                m.put("count", "visitors: " + count);

                final ArrayList<Map<String, String>> childDataItem = new ArrayList<>();
                // список посетителей
                if (count != 0) {
                    for (final RpcGetSelfSituation.StPair cu : serv.getLine()) {
                        final Map<String, String> m1 = new HashMap<>();
                        m1.put("phoneName", cu.number);
                        // Empty or null data gives an empty string. Data abc gives a space
                        // followed by "abc" in quotes.
                        m1.put("cust_input", cu.data == null || cu.data.isEmpty() ? "" : (" \"" + cu.data + "\""));
                        childDataItem.add(m1);
                    }
                }
                groupData.add(m);
                childData.add(childDataItem);
                inCount = inCount + count;
            }
        }
        visitorsCount = inCount;
        // добавляем инфу по услугам, где нет посетителей
        for (RpcGetSelfSituation.SelfService serv : plan.getSelfservices()) {
            int count = serv.getCountWait();
            if (count == 0) {
                // Получаем имя набора услуг
                final String serviceName = serv.getServiceName();

                // Создаём список с данными для группы
                final Map<String, String> m = new HashMap<>();
                m.put("groupName", serviceName);
                m.put("count", "visitors: " + count);

                groupData.add(m);
                childData.add(new ArrayList<Map<String, String>>());
            }
        }
        // добавить 3 пустых строки
        for (int i = 0; i < 3; i++) {
            // Создаём список с данными для группы
            final Map<String, String> m = new HashMap<>();
            m.put("groupName", "");
            m.put("count", "");

            groupData.add(m);
            childData.add(new ArrayList<Map<String, String>>());
        }

// Массивы идентификаторов компонентов, в которые надо поместить данные
        final String groupFrom[] = {"groupName", "count"};
        final int groupTo[] = {R.id.tvServiceName, R.id.tvCustomersCount};

// Список с данными для посетителей
        final String childFrom[] = {"phoneName", "cust_input"};

// Массив идентификаторов компонентов, в которые будем вставлять данные.
// Здесь перечислены id из элементов дочернего списка-макета
        final int childTo[] = {R.id.tvCustsNum, R.id.tvCustsInput};


        // Each groupFrom key fills the view at the same index in groupTo, and the same holds for
        // childFrom and childTo. The adapter field is replaced, not updated, on every call.
        adapter = new ListDataHolder(groupData, R.layout.layout_service_item, groupFrom, groupTo, childData, R.layout.layout_service_item_number, childFrom, childTo);

        // A null customer still overwrites the previous one, but only non-null customers are added
        // to nums.
        customer = plan.getCustomer();
        if (customer != null) {
            nums.add(customer.getNumber());
        }

        //***********************************
        // Это самого пользователя calling и postponed
        // свои данные
        userPlan = plan;
        // его очередь из отложенных
        LinkedList<QCustomer> custs = plan.getPostponedList();
        // убираем отновительных посетителей
        final LinkedList<QCustomer> rem = new LinkedList<>();
        // Customers with a null owner are kept. Those owned by another user id are dropped. For
        // user 5, owners null, 5 and 7 leave the first two.
        for (QCustomer cust : custs) {
            if (cust.getIsMine() != null && !cust.getIsMine().equals(user.getId())) {
                rem.add(cust);
            }
        }
        // This edits the plan's own list, which then becomes postponedList.
        custs.removeAll(rem);
        postponedList = custs;

        return true;
    }

    public RpcGetSelfSituation.SelfSituation getUserPlan() {
        return userPlan;
    }

    public QCustomer getCustomer() {
        return customer;
    }

    private static class SituationHolder {
        private static Situation ourInstance = new Situation();
    }

    /**
     * Bundle of list data, layout ids and key-to-view mappings for a two-level list, held in final
     * fields; it does no work itself.
     */
    public static class ListDataHolder {

        public final List<? extends Map<String, ?>> groupData;

        public final int groupLayout;
        // Имена атрибутов для групп
        public final String[] groupFrom;

        // ID view-элементов, в которые будет помещены атрибуты групп
        public final int[] groupTo;

        public final List<? extends List<? extends Map<String, ?>>> childData;

        public final int childLayout;
        // Имена атрибутов для элементов
        public final String[] childFrom;

        // ID view-элементов, в которые будет помещены атрибуты  элементов
        public final int[] childTo;

        public ListDataHolder(List<? extends Map<String, ?>> groupData, int groupLayout, String[] groupFrom, int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData, int childLayout, String[] childFrom, int[] childTo) {
            this.groupData = groupData;
            this.groupLayout = groupLayout;
            this.groupFrom = groupFrom;
            this.groupTo = groupTo;
            this.childData = childData;
            this.childLayout = childLayout;
            this.childFrom = childFrom;
            this.childTo = childTo;
        }
    }
}
