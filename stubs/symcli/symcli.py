# Stand-in for SYMCLI (symcfg, symdisk, symdg, symsg, symdev, symaccess, symstat), written for
# this plug-in's tests and example. bin/<command> runs: python3 symcli.py <command> <args...>.
# Prints XML (always; "-output xml" is accepted) computed from ../arrays.json.
import json
import os
import sys
import time
from xml.sax.saxutils import escape

VALUE_OPTIONS = {"-sid", "-output", "-type", "-dirport", "-fa", "-i", "-c", "-reptype"}
STAT_TAGS = ["reads_per_second", "writes_per_second", "kb_r_per_second", "kb_w_per_second"]


class Fail(Exception):
    pass


def parse(args):
    opts, words = {}, []
    i = 0
    while i < len(args):
        a = args[i]
        if a in VALUE_OPTIONS:
            if i + 1 >= len(args):
                raise Fail("option %s needs a value" % a)
            opts[a] = args[i + 1]
            i += 2
        else:
            if a.startswith("-"):
                opts[a] = True
            else:
                words.append(a)
            i += 1
    return opts, words


def to_xml(node, depth=1):
    tag, value = node
    pad = "  " * depth
    if isinstance(value, list):
        inner = "".join(to_xml(child, depth + 1) for child in value)
        return "%s<%s>\n%s%s</%s>\n" % (pad, tag, inner, pad, tag)
    return "%s<%s>%s</%s>\n" % (pad, tag, escape(str(value)), tag)


def symcfg(sid, a, opts):
    if "-fa" not in opts:
        info = [("symid", sid)]
        if "-v" in opts:
            info += [("model", a["model"]), ("microcode_version", a["microcode"]),
                     ("cache_megabytes", a["cacheMB"]), ("num_fe_directors", len(a["directors"]))]
        return [("Symm_Info", info)]
    wanted = opts["-fa"]
    items = [("Symm_Info", [("symid", sid)])]
    for name, d in sorted(a["directors"].items()):
        if wanted.lower() != "all" and wanted not in (name, name.split("-")[1]):
            continue
        node = [("Dir_Info", [("id", name), ("type", "FA"), ("status", d["status"]),
                              ("num_of_ports", len(d["ports"]))])]
        if "-port" in opts:
            for port in sorted(d["ports"]):
                node.append(("Port", [("Port_Info", [("port", port), ("status", d["status"])])]))
        items.append(("Director", node))
    return items


def symdisk(sid, a, opts):
    return [("Disk", [("Disk_Info", [("ident", d["ident"]), ("spindle_id", sp), ("disk_group", d["group"]),
                                     ("vendor", d["vendor"]), ("capacity", d["mb"])])])
            for sp, d in sorted(a["disks"].items())]


def symdg(sid, a, opts):
    items = []
    for name, kind in sorted(a["deviceGroups"].items()):
        devs = [v for v in a["volumes"].values() if v["dg"] == name]
        items.append(("DG", [("DG_Info", [("name", name), ("type", kind), ("valid", "Yes"),
                                          ("symid", sid), ("num_of_std_devs", len(devs))])]))
    return items


def symsg(sid, a, opts):
    items = []
    for name, sg in sorted(a["storageGroups"].items()):
        node = [("SG_Info", [("name", name), ("symid", sid), ("num_of_devs", len(sg["volumes"]))])]
        if "-v" in opts:
            node.append(("DEVS_List", [("Device", [("dev_name", v)]) for v in sg["volumes"]]))
        items.append(("SG", node))
    return items


def symdev(sid, a, opts):
    items = []
    for name, v in sorted(a["volumes"].items()):
        node = [("Dev_Info", [("dev_name", name), ("configuration", v["config"]), ("dev_group", v["dg"])])]
        if "-v" in opts:
            node.append(("Capacity", [("Total", [("megabytes", v["mb"]), ("gigabytes", v["mb"] / 1024.0)])]))
        items.append(("Device", node))
    return items


def symaccess(sid, a, opts):
    if str(opts.get("-type", "")).lower() != "port":
        raise Fail("only -type port is supported")
    dirport = opts.get("-dirport")
    items = []
    for name, ports in sorted(a["portGroups"].items()):
        pairs = [p.split(":") for p in ports]
        if dirport and dirport not in ["%s:%s" % (d.split("-")[1], p) for d, p in pairs]:
            continue
        items.append(("Port_Group", [("Group_Info", [
            ("group_name", name), ("port_count", len(pairs)),
            ("Port_Info", [("Director_Identification", [("dir", d), ("port", p)]) for d, p in pairs])])]))
    return items


def symstat(sid, a, opts):
    if str(opts.get("-type", "requests")).lower() != "requests":
        raise Fail("only -type REQUESTS is supported")
    count = int(opts.get("-c", 2))
    now = time.time()
    blocks = []
    for b in range(count):
        rows = [("time_stamp", time.strftime("%H:%M:%S", time.localtime(now + b * int(opts.get("-i", 1)))))]
        for name, v in sorted(a["volumes"].items()):
            row = v["stat"][b % len(v["stat"])]
            rows.append(("Request", [("dev_name", name)] + list(zip(STAT_TAGS, row))))
        blocks.append(("Statistics", rows))
    return blocks


COMMANDS = {"symcfg": symcfg, "symdisk": symdisk, "symdg": symdg, "symsg": symsg,
            "symdev": symdev, "symaccess": symaccess, "symstat": symstat}


def main(argv):
    command = argv[0] if argv else ""
    if command not in COMMANDS:
        sys.stderr.write("symcli stand-in: unknown command [%s]\n" % command)
        return 2
    try:
        opts, words = parse(argv[1:])
        if command != "symstat" and words != ["list"]:
            raise Fail("only the list action is supported")
        if str(opts.get("-output", "xml")).lower() != "xml":
            raise Fail("only -output xml is supported")
        here = os.path.dirname(os.path.realpath(__file__))
        with open(os.path.join(here, "..", "arrays.json")) as f:
            arrays = json.load(f)["arrays"]
        sids = [opts["-sid"]] if "-sid" in opts else sorted(arrays)
        for sid in sids:
            if sid not in arrays:
                raise Fail("The specified Symmetrix ID (%s) was not found" % sid)
        out = ['<?xml version="1.0" standalone="yes" ?>\n<SymCLI_ML>\n']
        for sid in sids:
            body = [("Symm_Info", [("symid", sid)])] if command != "symcfg" else []
            body += COMMANDS[command](sid, arrays[sid], opts)
            out.append(to_xml(("Symmetrix", body)))
        out.append("</SymCLI_ML>\n")
        sys.stdout.write("".join(out))
        return 0
    except (Fail, ValueError) as e:
        sys.stderr.write("%s: %s\n" % (command, e))
        return 1


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))
