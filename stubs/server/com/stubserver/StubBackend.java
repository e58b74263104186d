/*
 * The stand-in backend's state and answers (see StubServer): members, banks, AEPS transactions,
 * settlements, money-transfer senders and beneficiaries, all in memory and seeded from
 * seed.properties. Every request is answered from that state and the request's own fields.
 */
package com.stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StubBackend {

    private static final Pattern FIELD = Pattern.compile("<([A-Za-z0-9_]+)>(.*?)</\\1>", Pattern.DOTALL);
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    private static final DateTimeFormatter REQUEST_DAY = DateTimeFormatter.ofPattern("d/M/yyyy");
    private static final String[] RECIPIENT = {"RNO", "RID", "RNM", "RMNO", "RBNM", "RIFSC", "RACNO", "ASTATUS"};
    private static final List<String> MONEY_TRANSFER = Arrays.asList("DMRBGL", "NCSL", "NCEKYC", "NCENR", "NVC",
            "NRCOTP", "NGO", "NGTC", "NTR", "NAB", "NDB", "NRDBOTP", "NSDBOTP");

    private final SecureRandom random = new SecureRandom();
    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final Map<String, String> config = new HashMap<>();
    /** Open OTPs by key: "S:mobile" sender verification, "T:otpref" transfer, "D:reqid" beneficiary deletion. */
    private final Map<String, Map<String, String>> otps = new HashMap<>();
    private final Map<String, String> lastOtps = new HashMap<>();
    private long sequence;

    StubBackend() {
        reset();
    }

    synchronized void reset() {
        Properties seed = loadSeed();
        tables.clear();
        config.clear();
        otps.clear();
        lastOtps.clear();
        Map<String, TreeMap<Integer, Map<String, String>>> rows = new TreeMap<>();
        for (String key : seed.stringPropertyNames()) {
            String[] parts = key.split("\\.", 3);
            if (parts[0].equals("config")) {
                config.put(key.substring(7), seed.getProperty(key).trim());
            } else if (parts.length == 3) {
                rows.computeIfAbsent(parts[0], t -> new TreeMap<>())
                        .computeIfAbsent(Integer.parseInt(parts[1]), n -> new LinkedHashMap<>())
                        .put(parts[2], seed.getProperty(key).trim());
            }
        }
        for (String table : Arrays.asList("member", "bank", "selfbank", "state", "service", "aeps", "settlement",
                "gateway", "sender", "recipient", "transfer", "enquiry")) {
            tables.put(table, new ArrayList<>(rows.containsKey(table)
                    ? rows.get(table).values() : new ArrayList<Map<String, String>>()));
        }
        LocalDate today = LocalDate.now();
        for (String table : Arrays.asList("aeps", "settlement")) {
            for (Map<String, String> row : table(table)) {
                LocalDateTime at = today.minusDays(Long.parseLong(row.getOrDefault("DAYSAGO", "0")))
                        .atTime(LocalTime.parse(row.getOrDefault("TIME", "10:00:00")));
                row.put("DAY", at.toLocalDate().toString());
                row.put(table.equals("aeps") ? "TRNDATE" : "TD", at.format(STAMP));
            }
        }
        for (Map<String, String> row : table("aeps")) {
            row.put("STATUSTEXT", aepsStatus(row.get("STATUS")));
        }
        for (Map<String, String> row : table("settlement")) {
            row.put("STT", settlementStatus(row.get("STC")));
        }
        for (Map<String, String> row : table("selfbank")) {
            row.put("BNM", find("bank", "BANKID", row.get("BANKID")).get("BANKNAME"));
        }
        sequence = Long.parseLong(config.getOrDefault("seqStart", "700100"));
    }

    synchronized String lastOtp(String mobile) {
        return lastOtps.get(mobile);
    }

    synchronized Map<String, Object> handle(String text) {
        int start = text.indexOf("<MRREQ>");
        int end = text.lastIndexOf("</MRREQ>");
        if (start < 0 || end < start) {
            text = text.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
            start = text.indexOf("<MRREQ>");
            end = text.lastIndexOf("</MRREQ>");
        }
        if (start < 0 || end < start) {
            return fail("Invalid Request");
        }
        Map<String, String> f = new HashMap<>();
        Matcher m = FIELD.matcher(text.substring(start + 7, end));
        while (m.find()) {
            f.put(m.group(1), unescape(m.group(2)).trim());
        }
        String type = get(f, "REQTYPE");
        StubServer.log("request " + type);
        switch (type) {
            case "LOGIN":
                return login(f);
            case "ME":
                return enquiry(f);
            case "FP":
                return forgotPassword(f);
            case "MSUP":
                return signup(f);
            default:
                break;
        }
        Map<String, String> member = find("member", "MOBILENO", get(f, "MOBILENO"));
        if (member == null || !member.get("SMSPWD").equals(get(f, "SMSPWD"))) {
            return fail("Invalid Mobile No. or SMS PIN");
        }
        String me = member.get("MOBILENO");
        switch (type) {
            case "GB":
                return ok(map("BALANCE", balance(member), "DISCOUNT", member.get("DISCOUNT")));
            case "GSL":
                return list(pick(table("service"), "SERVICEID", "SERVICENAME", "SMSCODE", "SERVICETYPE",
                        "SERVICEMODE", "OPERATORID"));
            case "GML": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> row : where("member", "PARENT", me)) {
                    Map<String, String> r = pick(row, "FIRMNAME", "MEMBERNAME", "MOBILENO", "COMMISSION");
                    r.putAll(map("BALANCE", row.get("MAIN"), "MEMBERID", row.get("MEMBERID"),
                            "MEMBERCODE", row.get("MEMBERCODE"), "DMRBAL", row.get("AEPS")));
                    rows.add(r);
                }
                return list(rows);
            }
            case "GNL":
                return ok(config.getOrDefault("news", ""));
            case "GSTL":
                return list(pick(table("state"), "STATEID", "STATENAME"));
            case "UFT":
                member.put("DEVICETOKEN", get(f, "TOKEN"));
                return ok("Token Updated Successfully");
            case "TRNSTATUS":
                return status(me, get(f, "TRNNO"));
            case "GBL":
                return bankList(me, get(f, "TYPE"));
            case "GSBL":
                return list(pick(where("selfbank", "MEMBER", me), "BNM", "BRNM", "ACNO", "ACNM", "IFSC", "ACTY"));
            case "AMSB":
                return addSelfBank(me, f);
            case "ASR":
            case "ASCR":
                return settle(member, f, type.equals("ASCR"));
            case "ASRR":
                return settlementReport(me, f);
            case "CTR":
                return aepsReport(me, f);
            default:
                return MONEY_TRANSFER.contains(type) ? moneyTransfer(type, member, f)
                        : fail("Invalid Request Type " + type);
        }
    }

    private Map<String, Object> login(Map<String, String> f) {
        Map<String, String> member = find("member", "USERID", get(f, "USERID"));
        if (member == null || !member.get("PASSWORD").equals(get(f, "PWD"))) {
            return fail("Invalid User ID or Password");
        }
        Map<String, String> reply = pick(member, "MOBILENO", "FIRMNAME", "MEMBERNAME");
        reply.put("BALANCE", balance(member));
        reply.putAll(pick(member, "DISCOUNT", "SMSPWD", "MEMBERLEVEL", "RTLEVEL", "STATEID", "ADDRESS", "PINCODE",
                "UPDATE"));
        reply.put("NEWS", config.getOrDefault("news", ""));
        reply.put("DEVICETOKEN", member.get("DEVICETOKEN"));
        return ok(reply);
    }

    private Map<String, Object> enquiry(Map<String, String> f) {
        if (get(f, "FNAME").isEmpty() || !get(f, "MOBILE").matches("\\d{10}")) {
            return fail("Please enter name and a 10 digit mobile number");
        }
        table("enquiry").add(pick(f, "FNAME", "LNAME", "FIRM", "MOBILE", "EMAIL", "REFMOBILE", "CITY", "MTYPE"));
        StubServer.log("enquiry from " + get(f, "MOBILE"));
        return ok("Enquiry Submitted Successfully");
    }

    private Map<String, Object> forgotPassword(Map<String, String> f) {
        Map<String, String> member = find("member", "MOBILENO", get(f, "MOBILE"));
        if (member == null) {
            return fail("Mobile Number Not Registered");
        }
        if (!get(f, "SMSPIN").isEmpty() && !get(f, "SMSPIN").equals(member.get("SMSPWD"))) {
            return fail("Invalid SMS PIN");
        }
        StubServer.log("Password for " + member.get("MOBILENO") + ": " + member.get("PASSWORD"));
        return ok("Your password has been sent to your registered mobile number");
    }

    private Map<String, Object> signup(Map<String, String> f) {
        String mobile = get(f, "MOBILE");
        if (!mobile.matches("\\d{10}") || get(f, "FNAME").isEmpty() || get(f, "PWD").length() < 6) {
            return fail("Please enter name, a 10 digit mobile number and a password of at least 6 characters");
        }
        if (find("member", "MOBILENO", mobile) != null || find("member", "USERID", mobile) != null) {
            return fail("Mobile Number Already Registered");
        }
        String pin = String.format("%04d", random.nextInt(10000));
        long id = ++sequence;
        Map<String, String> member = map("USERID", mobile, "PASSWORD", get(f, "PWD"), "SMSPWD", pin,
                "MOBILENO", mobile, "FIRMNAME", get(f, "FIRM"), "MEMBERNAME", (get(f, "FNAME") + " " + get(f, "LNAME")).trim(),
                "MAIN", "0.00", "AEPS", "0.00", "DISCOUNT", "0.00", "OS", "0.00", "MEMBERLEVEL", "5", "RTLEVEL", "5",
                "STATEID", get(f, "STATEID"), "ADDRESS", get(f, "CITY"), "PINCODE", get(f, "PINCODE"), "UPDATE", "0",
                "DEVICETOKEN", "", "PARENT", get(f, "REFMOBILE"), "MEMBERID", String.valueOf(id),
                "MEMBERCODE", "RT" + id, "COMMISSION", "0.00", "EMAIL", get(f, "EMAIL"));
        table("member").add(member);
        StubServer.log("SMS PIN for " + mobile + ": " + pin);
        return ok("Registration Successful. Login with your mobile number and password");
    }

    private Map<String, Object> status(String me, String trnNo) {
        String[][] sources = {{"aeps", "TRNNO", "STATUSTEXT", "AMT", "TRNDATE"},
                {"settlement", "TID", "STT", "ACD", "TD"}, {"transfer", "TRNNO", "STATUSTEXT", "AMT", "TRNDATE"}};
        for (String[] s : sources) {
            for (Map<String, String> row : where(s[0], "MEMBER", me)) {
                if (row.get(s[1]).equals(trnNo)) {
                    return ok("Transaction " + trnNo + " : " + row.get(s[2]) + ", Amount " + row.get(s[3])
                            + ", Date " + row.get(s[4]));
                }
            }
        }
        return fail("Transaction Not Found");
    }

    private Map<String, Object> bankList(String me, String type) {
        List<Map<String, String>> rows = new ArrayList<>();
        if (type.equals("11")) {
            rows.add(map("BANKID", "0", "BANKNAME", "Select Bank", "ACNO", ""));
            for (Map<String, String> row : where("selfbank", "MEMBER", me)) {
                rows.add(map("BANKID", row.get("BANKID"), "BANKNAME", row.get("BNM"), "ACNO", row.get("ACNO")));
            }
        } else if (type.equals("12")) {
            rows = pick(table("bank"), "BANKID", "BANKNAME");
        } else {
            return fail("Invalid Bank List Type");
        }
        return list(rows);
    }

    private Map<String, Object> addSelfBank(String me, Map<String, String> f) {
        Map<String, String> bank = find("bank", "BANKID", get(f, "BKID"));
        if (bank == null) {
            return fail("Please Select Bank");
        }
        if (get(f, "ACNO").isEmpty() || get(f, "ACNM").isEmpty() || get(f, "IFSC").isEmpty()) {
            return fail("Please enter account number, account name and IFSC");
        }
        for (Map<String, String> row : where("selfbank", "MEMBER", me)) {
            if (row.get("ACNO").equals(get(f, "ACNO"))) {
                return fail("Account Already Added");
            }
        }
        table("selfbank").add(map("MEMBER", me, "BANKID", bank.get("BANKID"), "BNM", bank.get("BANKNAME"),
                "BRNM", get(f, "BRNM"), "ACNO", get(f, "ACNO"), "ACNM", get(f, "ACNM"), "IFSC", get(f, "IFSC"),
                "ACTY", get(f, "ACTP")));
        return ok("Bank Added Successfully");
    }

    private Map<String, Object> settle(Map<String, String> member, Map<String, String> f, boolean confirm) {
        String me = member.get("MOBILENO");
        boolean wallet = get(f, "STYPE").equals("1");
        if (!wallet && !get(f, "STYPE").equals("2")) {
            return fail("Invalid Settlement Type");
        }
        double amount = number(get(f, "SAMOUNT"));
        double aeps = number(member.get("AEPS"));
        if (!(amount >= 1)) {
            return fail("Invalid Settlement Amount");
        }
        if (amount > aeps + 0.001) {
            return fail("Insufficient AEPS Balance");
        }
        Map<String, String> bank = null;
        if (!wallet) {
            for (Map<String, String> row : where("selfbank", "MEMBER", me)) {
                if (row.get("BANKID").equals(get(f, "BID")) && row.get("ACNO").equals(get(f, "ACNO"))) {
                    bank = row;
                }
            }
            if (bank == null) {
                return fail("Invalid Bank Details");
            }
        }
        String kind = wallet ? "wallet" : "bank";
        double charge = number(config.getOrDefault("settle." + kind + ".charge", "0"));
        double dper = number(config.getOrDefault("settle." + kind + ".dper", "0"));
        double drs = round(amount * dper / 100);
        double transfer = round(amount - charge - drs);
        if (transfer <= 0) {
            return fail("Settlement Amount Too Low");
        }
        Map<String, String> quote = map("STYPE", wallet ? "Wallet" : "Bank", "CHG", money(charge),
                "DPER", money(dper), "DRS", money(drs), "TAMT", money(transfer));
        if (!confirm) {
            return ok(quote);
        }
        member.put("AEPS", money(aeps - amount));
        if (wallet) {
            member.put("MAIN", money(number(member.get("MAIN")) + transfer));
        }
        LocalDateTime now = LocalDateTime.now();
        String tid = String.valueOf(++sequence);
        table("settlement").add(map("MEMBER", me, "TID", tid, "DAY", now.toLocalDate().toString(),
                "TD", now.format(STAMP), "TT", quote.get("STYPE"), "BN", wallet ? "N/A" : bank.get("BNM"),
                "ACNO", wallet ? "N/A" : bank.get("ACNO"), "REM", get(f, "REMARKS"), "ACD", money(amount),
                "ACR", money(transfer), "DPER", money(dper), "DRS", money(drs), "TAMT", money(transfer),
                "STC", wallet ? "1" : "0", "STT", settlementStatus(wallet ? "1" : "0"), "UTR", ""));
        Map<String, Object> reply = ok("Settlement of Rs " + money(amount) + " accepted, Transaction ID " + tid);
        reply.put("BAL", member.get("AEPS"));
        return reply;
    }

    private Map<String, Object> settlementReport(String me, Map<String, String> f) {
        if (day(get(f, "FDT")) == null || day(get(f, "TDT")) == null) {
            return fail("Invalid Date");
        }
        String st = get(f, "ST");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : where("settlement", "MEMBER", me)) {
            if (inRange(row, f) && (st.equals("-1") || st.isEmpty() || st.equals(row.get("STC")))) {
                rows.add(pick(row, "TID", "TD", "TT", "BN", "ACNO", "REM", "ACD", "ACR", "DPER", "DRS", "TAMT",
                        "STT", "STC", "UTR"));
            }
        }
        return list(rows);
    }

    private Map<String, Object> aepsReport(String me, Map<String, String> f) {
        if (day(get(f, "FDT")) == null || day(get(f, "TDT")) == null) {
            return fail("Invalid Date");
        }
        String status = get(f, "STATUS");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : where("aeps", "MEMBER", me)) {
            if (inRange(row, f) && (status.equals("-1") || status.isEmpty() || status.equals(row.get("STATUS")))
                    && (get(f, "SERTYP").isEmpty() || get(f, "SERTYP").equals(row.get("SERTYP")))
                    && (get(f, "CN").isEmpty() || get(f, "CN").equals(row.get("CMN")))) {
                rows.add(pick(row, "TRNNO", "TRNDATE", "CMN", "RRN", "BKNM", "UDF1", "UDF2", "UDF3", "UDF4", "AMT",
                        "DP", "DR", "STATUSTEXT"));
            }
        }
        return list(rows);
    }

    private Map<String, Object> moneyTransfer(String type, Map<String, String> member, Map<String, String> f) {
        if (!get(f, "BNKPP").isEmpty() && find("gateway", "APIGN", get(f, "BNKPP")) == null) {
            return fail("Invalid Gateway");
        }
        String mobile = get(f, "CM").isEmpty() ? get(f, "CUSTOMERNO") : get(f, "CM");
        Map<String, String> sender = find("sender", "CMNO", mobile);
        String state = sender == null ? "2" : sender.get("STATUS");
        switch (type) {
            case "DMRBGL":
                return list(pick(table("gateway"), "GTID", "GTNAME", "APIGN"));
            case "NCSL": {
                if (!state.equals("0")) {
                    return reply(state, state.equals("2") ? "Sender Not Registered, Kindly Register"
                            : state.equals("3") ? "Sender OTP Verification Pending" : "Sender KYC Pending");
                }
                Map<String, Object> row = new LinkedHashMap<>(pick(sender, "CNO", "CNM", "CMNO", "LIMIT", "RVC",
                        "IMPS", "NEFT", "LOCATION"));
                List<Map<String, String>> recipients = pick(where("recipient", "CMNO", mobile), RECIPIENT);
                row.put("RECP", recipients.size() == 1 ? recipients.get(0) : recipients);
                return ok(row);
            }
            case "NCEKYC":
                if (!get(f, "ADRNO").matches("\\d{12}")) {
                    return fail("Invalid Aadhaar No.");
                }
                if (sender == null) {
                    table("sender").add(map("CMNO", mobile, "STATUS", "2"));
                } else if (state.equals("4")) {
                    sender.put("STATUS", "2");
                }
                return ok("KYC Completed Successfully");
            case "NCENR": {
                if (!mobile.matches("\\d{10}") || get(f, "FNAME").isEmpty()) {
                    return fail("Please enter sender mobile and name");
                }
                if (state.equals("0") || state.equals("4")) {
                    return reply(state.equals("0") ? "1" : "4",
                            state.equals("0") ? "Sender Already Registered" : "Sender KYC Pending");
                }
                if (sender == null) {
                    sender = new LinkedHashMap<>();
                    table("sender").add(sender);
                }
                sender.putAll(map("CMNO", mobile, "CNO", String.valueOf(++sequence),
                        "CNM", (get(f, "FNAME") + " " + get(f, "LNAME")).trim(),
                        "LIMIT", money(number(config.getOrDefault("senderLimit", "25000"))), "RVC", "0", "IMPS", "1",
                        "NEFT", "1", "LOCATION", "1", "STATUS", "3", "ADDRESS",
                        get(f, "ADD1") + ", " + get(f, "ADD2") + ", " + get(f, "ADD3"), "CITY", get(f, "CITY"),
                        "STATE", get(f, "STATE"), "PINCODE", get(f, "PINCODE")));
                issueOtp("S:" + mobile, mobile, map());
                Map<String, Object> reply = ok("OTP sent to " + mobile);
                reply.put("OTPREQ", 1);
                return reply;
            }
            case "NVC":
            case "NRCOTP": {
                if (!state.equals("3")) {
                    return fail(state.equals("0") ? "Sender Already Verified" : "No OTP Pending For This Sender");
                }
                if (type.equals("NRCOTP")) {
                    Map<String, Object> reply = ok("OTP Resent Successfully");
                    reply.put("OTP", issueOtp("S:" + mobile, mobile, map()));
                    return reply;
                }
                if (!checkOtp("S:" + mobile, mobile, get(f, "OTP"))) {
                    return fail("Invalid OTP");
                }
                sender.put("STATUS", "0");
                return ok("Sender Verified Successfully");
            }
            default:
                break;
        }
        if (!state.equals("0")) {
            return reply(state.equals("4") ? "4" : "1", state.equals("4") ? "Sender KYC Pending" : "Invalid Sender");
        }
        switch (type) {
            case "NGO": {
                String ref = String.valueOf(++sequence);
                issueOtp("T:" + ref, mobile, map());
                Map<String, Object> reply = ok("OTP sent to " + mobile);
                reply.put("OTPREF", ref);
                return reply;
            }
            case "NGTC":
            case "NTR": {
                Map<String, String> recipient = recipient(mobile, get(f, "RNO"));
                double amount = number(get(f, "AMT"));
                String mode = get(f, "MODE");
                if (recipient == null) {
                    return fail("Invalid Beneficiary");
                }
                if (!(amount >= 1)) {
                    return fail("Invalid Amount");
                }
                if (!(mode.equals("1") && sender.get("IMPS").equals("1"))
                        && !(mode.equals("2") && sender.get("NEFT").equals("1"))) {
                    return fail("Transfer Mode Not Available");
                }
                if (amount > number(sender.get("LIMIT")) + 0.001) {
                    return fail("Amount Exceeds Sender Limit of Rs " + sender.get("LIMIT"));
                }
                double charge = round(Math.max(number(config.getOrDefault("dmr.minCharge", "10")),
                        amount * number(config.getOrDefault("dmr.chargePercent", "1")) / 100));
                if (type.equals("NGTC")) {
                    String ref = String.valueOf(++sequence);
                    issueOtp("T:" + ref, mobile, map());
                    Map<String, Object> reply = ok(money(charge));
                    reply.put("OTPREF", ref);
                    return reply;
                }
                if (!checkOtp("T:" + get(f, "OTPREF"), mobile, get(f, "OTP"))) {
                    return fail("Invalid OTP");
                }
                double main = number(member.get("MAIN"));
                if (main + 0.001 < amount + charge) {
                    return fail("Insufficient Balance");
                }
                otps.remove("T:" + get(f, "OTPREF"));
                member.put("MAIN", money(main - amount - charge));
                sender.put("LIMIT", money(number(sender.get("LIMIT")) - amount));
                String trnNo = String.valueOf(++sequence);
                LocalDateTime now = LocalDateTime.now();
                table("transfer").add(map("MEMBER", member.get("MOBILENO"), "TRNNO", trnNo, "CM", mobile,
                        "RNO", recipient.get("RNO"), "AMT", money(amount), "CHG", money(charge), "MODE", mode,
                        "DAY", now.toLocalDate().toString(), "TRNDATE", now.format(STAMP), "STATUSTEXT", "Success"));
                Map<String, Object> reply = ok("Transaction Successful, TRN No " + trnNo + ", Amount Rs "
                        + money(amount) + " to " + recipient.get("RNM"));
                reply.put("BALANCE", balance(member));
                reply.put("DISCOUNT", member.get("DISCOUNT"));
                reply.put("OS", member.get("OS"));
                reply.put("LIMIT", sender.get("LIMIT"));
                return reply;
            }
            case "NAB": {
                if (get(f, "RNM").isEmpty() || get(f, "RACNO").isEmpty() || get(f, "RIFSC").isEmpty()) {
                    return fail("Please enter beneficiary name, account number and IFSC");
                }
                for (Map<String, String> row : where("recipient", "CMNO", mobile)) {
                    if (row.get("RACNO").equals(get(f, "RACNO")) && row.get("RIFSC").equalsIgnoreCase(get(f, "RIFSC"))) {
                        return fail("Beneficiary Already Exists");
                    }
                }
                String rno = String.valueOf(++sequence);
                table("recipient").add(map("CMNO", mobile, "RNO", rno, "RID", "BEN" + rno, "RNM", get(f, "RNM"),
                        "RMNO", get(f, "RMNO"), "RBNM", get(f, "RBNM"), "RIFSC", get(f, "RIFSC").toUpperCase(Locale.ROOT),
                        "RACNO", get(f, "RACNO"), "ASTATUS", "1"));
                return ok("Beneficiary Added Successfully");
            }
            case "NDB": {
                if (recipient(mobile, get(f, "RNO")) == null) {
                    return fail("Invalid Beneficiary");
                }
                String reqId = String.valueOf(++sequence);
                Map<String, Object> reply = ok("OTP sent to " + mobile);
                reply.put("REQID", reqId);
                reply.put("OTPMODE", 1);
                reply.put("OTP", issueOtp("D:" + reqId, mobile, map("RNO", get(f, "RNO"))));
                return reply;
            }
            case "NRDBOTP":
            case "NSDBOTP": {
                Map<String, String> pending = otps.get("D:" + get(f, "REQID"));
                if (pending == null || !pending.get("CM").equals(mobile)) {
                    return fail("Invalid Request ID");
                }
                if (type.equals("NRDBOTP")) {
                    Map<String, Object> reply = ok("OTP Resent Successfully");
                    reply.put("OTP", issueOtp("D:" + get(f, "REQID"), mobile, pending));
                    return reply;
                }
                if (!checkOtp("D:" + get(f, "REQID"), mobile, get(f, "OTP"))) {
                    return fail("Invalid OTP");
                }
                otps.remove("D:" + get(f, "REQID"));
                table("recipient").remove(recipient(mobile, pending.get("RNO")));
                List<Map<String, String>> rest = pick(where("recipient", "CMNO", mobile), RECIPIENT);
                return ok(rest.isEmpty() ? "No Beneficiary Found" : rest.size() == 1 ? rest.get(0) : rest);
            }
            default:
                return fail("Invalid Request Type " + type);
        }
    }

    private String issueOtp(String key, String mobile, Map<String, String> data) {
        String otp = String.format("%06d", random.nextInt(1000000));
        Map<String, String> entry = new HashMap<>(data);
        entry.put("CM", mobile);
        entry.put("OTP", otp);
        otps.put(key, entry);
        lastOtps.put(mobile, otp);
        StubServer.log("OTP for " + mobile + ": " + otp);
        return otp;
    }

    private boolean checkOtp(String key, String mobile, String otp) {
        Map<String, String> entry = otps.get(key);
        boolean good = entry != null && entry.get("CM").equals(mobile) && entry.get("OTP").equals(otp);
        if (good && key.startsWith("S:")) {
            otps.remove(key);
        }
        return good;
    }

    private Map<String, String> recipient(String mobile, String rno) {
        for (Map<String, String> row : where("recipient", "CMNO", mobile)) {
            if (row.get("RNO").equals(rno)) {
                return row;
            }
        }
        return null;
    }

    private static String aepsStatus(String code) {
        return "1".equals(code) ? "Accepted" : "9".equals(code) ? "Rejected" : "Pending";
    }

    private static String settlementStatus(String code) {
        String[] names = {"Pending", "Success", "Reversed", "Failed", "Hold"};
        int i = code == null || !code.matches("[0-4]") ? 0 : Integer.parseInt(code);
        return names[i];
    }

    private static boolean inRange(Map<String, String> row, Map<String, String> f) {
        LocalDate day = LocalDate.parse(row.get("DAY"));
        return !day.isBefore(day(get(f, "FDT"))) && !day.isAfter(day(get(f, "TDT")));
    }

    private static LocalDate day(String text) {
        try {
            return LocalDate.parse(text.trim(), REQUEST_DAY);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String balance(Map<String, String> member) {
        return member.get("MAIN") + "|" + member.get("AEPS");
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private List<Map<String, String>> table(String name) {
        return tables.get(name);
    }

    private List<Map<String, String>> where(String table, String field, String value) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : table(table)) {
            if (value.equals(row.get(field))) {
                rows.add(row);
            }
        }
        return rows;
    }

    private Map<String, String> find(String table, String field, String value) {
        List<Map<String, String>> rows = where(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static Map<String, String> pick(Map<String, String> row, String... keys) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String key : keys) {
            out.put(key, row.getOrDefault(key, ""));
        }
        return out;
    }

    private static List<Map<String, String>> pick(List<Map<String, String>> rows, String... keys) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : rows) {
            out.add(pick(row, keys));
        }
        return out;
    }

    private static Map<String, String> map(String... pairs) {
        Map<String, String> out = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            out.put(pairs[i], pairs[i + 1]);
        }
        return out;
    }

    private static String get(Map<String, String> f, String key) {
        return f.getOrDefault(key, "");
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    private static Map<String, Object> reply(String code, Object message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("STCODE", code);
        reply.put("STMSG", message);
        return reply;
    }

    private static Map<String, Object> ok(Object message) {
        return reply("0", message);
    }

    private static Map<String, Object> fail(String message) {
        return reply("1", message);
    }

    /** Rows as the callers read them: an object for one row, an array for several. */
    private static Map<String, Object> list(List<Map<String, String>> rows) {
        return rows.isEmpty() ? fail("No Record Found") : ok(rows.size() == 1 ? rows.get(0) : rows);
    }

    private static Properties loadSeed() {
        Properties seed = new Properties();
        String path = System.getProperty("stub.seed", "");
        File file = new File(path.isEmpty() ? "stubs/server/seed.properties" : path);
        try (InputStream in = file.isFile() ? new FileInputStream(file)
                : StubBackend.class.getResourceAsStream("/seed.properties")) {
            if (in == null) {
                throw new IllegalStateException("seed.properties not found");
            }
            seed.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("seed.properties could not be read", e);
        }
        return seed;
    }
}
