package com.torravio.processor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioCommitableException;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.processor.query.QueryCommand;
import com.torravio.processor.report.ReportCommand;

/**
 * The host's part for one command: runs it on a Detail in one session and transaction.
 * Usage: CommandRunner <command class> <detail.xml> [parameter] [--reverse] [--report NAME]
 */
public class CommandRunner {

    /**
     * runs the command (its reverse when asked) and commits; rolls back and rethrows on an error. A report command
     * writes the report named (when one is) between preReport and postReport.
     */
    public static Detail run(String commandClass, String parameter, boolean reverse, String report, Detail detail) throws Exception {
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
                Detail data = c.preReport(detail);
                if (report != null) {
                    writeReport(report, data);
                }
                result = c.postReport(data);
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
            System.err.println("usage: CommandRunner <command class> <detail.xml> [parameter] [--reverse] [--report NAME]");
            System.exit(2);
        }
        boolean reverse = false;
        String parameter = null;
        String report = null;
        for (int i = 2; i < args.length; i++) {
            if ("--reverse".equals(args[i])) {
                reverse = true;
            } else if ("--report".equals(args[i]) && i + 1 < args.length) {
                report = args[++i];
            } else {
                parameter = args[i];
            }
        }
        int status = 0;
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        try {
            Detail detail = Detail.fromXml(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
            System.out.println(run(args[0], parameter, reverse, report, detail).toXml());
        } catch (Throwable e) {
            Throwable t = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
            String code = t instanceof TorravioException ? ((TorravioException) t).getCode() : t.getClass().getSimpleName();
            System.err.println("ERROR " + code + ": " + t.getMessage());
            status = 1;
        }
        awaitBackground(before);
        System.exit(status);
    }

    /**
     * Stand-in for the bank's report engine, a renderer that is not rebuilt: writes the report as a one-page PDF of
     * the Detail's fields, <user>_<terminal>_<name>.pdf, in the reports folder (rutaReportes + carpetaOtros).
     */
    private static void writeReport(String name, Detail detail) throws Exception {
        PropertiesHandler ph = new PropertiesHandler("reports");
        File file = new File(ph.getValue("rutaReportes") + ph.getValue("carpetaOtros"), detail.getUser() + "_" + detail.getTerminal() + "_" + name + ".pdf");
        PDDocument doc = new PDDocument();
        try {
            PDPage page = new PDPage();
            doc.addPage(page);
            PDPageContentStream text = new PDPageContentStream(doc, page);
            text.beginText();
            text.setFont(PDType1Font.HELVETICA, 10);
            text.moveTextPositionByAmount(50, 740);
            text.drawString(name);
            for (Field f : detail.getFields()) {
                text.moveTextPositionByAmount(0, -14);
                text.drawString(f.getName() + ": " + (f.getValue() == null ? "" : f.getStringValue()));
            }
            text.endText();
            text.close();
            doc.save(file.getPath());
        } finally {
            doc.close();
        }
    }

    /**
     * Waits until the threads started since {@code before} (list loads, batch checks) have ended, so that their rows
     * and files are written; a pool thread that idles with no task (as ChangeMaritalSatus's scheduler becomes) is not
     * waited for.
     */
    public static void awaitBackground(Set<Thread> before) {
        boolean busy = true;
        while (busy) {
            busy = false;
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                Thread t = e.getKey();
                busy |= !before.contains(t) && !t.isDaemon() && t.isAlive() && !idlePoolThread(t, e.getValue());
            }
            try {
                Thread.sleep(busy ? 100 : 0);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** a pool thread waiting, with no end, for a task */
    private static boolean idlePoolThread(Thread t, StackTraceElement[] stack) {
        for (StackTraceElement frame : stack) {
            if (t.getState() == Thread.State.WAITING && frame.getMethodName().equals("getTask")
                    && frame.getClassName().equals("java.util.concurrent.ThreadPoolExecutor")) {
                return true;
            }
        }
        return false;
    }
}
