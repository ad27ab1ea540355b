package com.torravio.processor;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioCommitableException;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.processor.query.QueryCommand;
import com.torravio.processor.report.ReportCommand;

/**
 * The host's part for one command: runs it on a Detail in one session and transaction.
 * Usage: CommandRunner <command class> <detail.xml> [parameter] [--reverse]
 */
public class CommandRunner {

    /** runs the command (its reverse when asked) and commits; rolls back and rethrows on an error */
    public static Detail run(String commandClass, String parameter, boolean reverse, Detail detail) throws Exception {
        Helper.setSession(HbSession.getInstance().openSession());
        try {
            RequestData.setSession(detail);
            Helper.beginTransaction();
            Object command = Class.forName(commandClass).getDeclaredConstructor().newInstance();
            Detail result;
            if (command instanceof MaintenanceCommand) {
                MaintenanceCommand c = (MaintenanceCommand) command;
                c.setParameter(parameter);
                result = reverse ? c.executeReverse(detail) : c.executeNormal(detail);
            } else if (command instanceof QueryCommand) {
                QueryCommand c = (QueryCommand) command;
                c.setParameter(parameter);
                result = reverse ? c.executeReverse(detail) : c.execute(detail);
            } else if (command instanceof ReportCommand) {
                ReportCommand c = (ReportCommand) command;
                c.setParameter(parameter);
                result = c.postReport(c.preReport(detail));
            } else {
                throw new TorravioException("CMD001", "{0} NO ES UN COMANDO", commandClass);
            }
            Helper.commitTransaction();
            return result == null ? detail : result;
        } catch (TorravioCommitableException e) {
            Helper.commitTransaction();
            throw e;
        } catch (Exception e) {
            Helper.rollbackTransaction();
            throw e;
        } finally {
            Helper.closeSession();
            RequestData.setSession(null);
        }
    }

    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("usage: CommandRunner <command class> <detail.xml> [parameter] [--reverse]");
            System.exit(2);
        }
        boolean reverse = false;
        String parameter = null;
        for (int i = 2; i < args.length; i++) {
            if ("--reverse".equals(args[i])) {
                reverse = true;
            } else {
                parameter = args[i];
            }
        }
        int status = 0;
        try {
            Detail detail = Detail.fromXml(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
            System.out.println(run(args[0], parameter, reverse, detail).toXml());
        } catch (Throwable e) {
            Throwable t = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
            String code = t instanceof TorravioException ? ((TorravioException) t).getCode() : t.getClass().getSimpleName();
            System.err.println("ERROR " + code + ": " + t.getMessage());
            status = 1;
        }
        awaitBackground();
        System.exit(status);
    }

    /**
     * Waits for the threads that the command started (list loads, batch checks), so that their rows are written;
     * a thread that waits with no end (an idle pool, as ChangeMaritalSatus's scheduler becomes) is not waited for.
     */
    private static void awaitBackground() {
        boolean busy = true;
        while (busy) {
            busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                busy |= t != Thread.currentThread() && !t.isDaemon() && t.isAlive() && t.getState() != Thread.State.WAITING;
            }
            try {
                Thread.sleep(busy ? 100 : 0);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
