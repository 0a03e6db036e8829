# Stand-in for Unisphere's REST API (system and performance calls only), written for this
# plug-in's tests and example. Answers are computed from the data file (../arrays.json).
# Usage: python3 unisphere.py [--port N] [--data FILE]   (port 0 = any free port)
import argparse
import base64
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

BASE = "/univmax/restapi"
STEP = 300000
# category -> (list name, key field)
CATEGORIES = {
    "Array": ("arrayInfo", "symmetrixId"),
    "FEDirector": ("feDirectorInfo", "directorId"),
    "FEPort": ("fePortInfo", "portId"),
    "StorageGroup": ("storageGroupInfo", "storageGroupId"),
    "CachePartition": ("cachePartitionInfo", "cachePartitionId"),
}


class NotFound(Exception):
    pass


class BadRequest(Exception):
    pass


def find(table, key, what):
    if key not in table:
        raise NotFound("%s %s not found" % (what, key))
    return table[key]


def keys(data, category, body):
    arrays = data["arrays"]
    if category == "Array" and not body.get("symmetrixId"):
        return sorted(arrays)
    array = find(arrays, body.get("symmetrixId"), "Symmetrix")
    if category == "Array":
        return [body["symmetrixId"]]
    if category == "FEDirector":
        return sorted(array["directors"])
    if category == "FEPort":
        return sorted(find(array["directors"], body.get("directorId"), "Director")["ports"])
    if category == "StorageGroup":
        return sorted(array["storageGroups"])
    return list(array["cachePartitions"])


def metric_table(data, category, body):
    array = find(data["arrays"], body.get("symmetrixId"), "Symmetrix")
    if category == "Array":
        return array, array["metrics"]
    if category in ("FEDirector", "FEPort"):
        director = find(array["directors"], body.get("directorId"), "Director")
        if category == "FEDirector":
            return array, director["metrics"]
        return array, find(director["ports"], body.get("portId"), "Port")
    if category == "StorageGroup":
        return array, find(array["storageGroups"], body.get("storageGroupId"), "Storage group")["metrics"]
    find(dict.fromkeys(array["cachePartitions"], 1), body.get("cachePartitionId"), "Cache partition")
    return array, {}


def metrics(data, category, body):
    array, table = metric_table(data, category, body)
    names = body.get("metrics") or []
    for name in names:
        if name not in table:
            raise BadRequest("metric %s is not available for %s" % (name, category))
    try:
        start, end = int(body["startDate"]), int(body["endDate"])
    except (KeyError, TypeError, ValueError):
        raise BadRequest("startDate and endDate are required")
    start = max(start, array["firstAvailableDate"])
    end = min(end, array["lastAvailableDate"])
    result = []
    t = -(-start // STEP) * STEP
    while t <= end:
        row = {"timestamp": t}
        for name in names:
            values = table[name]
            row[name] = values[(t // STEP) % len(values)]
        result.append(row)
        t += STEP
    return {"resultList": {"result": result}}


class Handler(BaseHTTPRequestHandler):

    def log_message(self, fmt, *args):
        pass

    def reply(self, status, obj, extra=None):
        body = json.dumps(obj).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        for name, value in (extra or {}).items():
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(body)

    def authorized(self):
        auth = self.headers.get("Authorization", "")
        if not auth.startswith("Basic "):
            return False
        try:
            user, _, password = base64.b64decode(auth[6:]).decode().partition(":")
        except ValueError:
            return False
        return self.server.data["users"].get(user) == password

    def handle_any(self, method):
        if not self.authorized():
            self.reply(401, {"message": "Unauthorized"}, {"WWW-Authenticate": 'Basic realm="Unisphere"'})
            return
        data = self.server.data
        path = self.path.split("?")[0].rstrip("/")
        parts = path[len(BASE):].strip("/").split("/") if path.startswith(BASE + "/") else []
        try:
            if method == "GET" and parts == ["system", "symmetrix"]:
                self.reply(200, {"symmetrixId": sorted(data["arrays"])})
                return
            if method != "POST" or len(parts) != 3 or parts[0] != "performance" \
                    or parts[2] not in ("keys", "metrics"):
                raise NotFound("no such resource: %s %s" % (method, path))
            category = parts[1]
            list_name, key_field = find(CATEGORIES, category, "Category")
            length = int(self.headers.get("Content-Length") or 0)
            try:
                body = json.loads(self.rfile.read(length) or b"{}")
            except ValueError:
                raise BadRequest("request body is not JSON")
            if not isinstance(body, dict):
                raise BadRequest("request body is not a JSON object")
            if parts[2] == "metrics":
                self.reply(200, metrics(data, category, body))
                return
            sym = body.get("symmetrixId")
            rows = []
            for key in keys(data, category, body):
                array = data["arrays"][key if category == "Array" else sym]
                rows.append({key_field: key, "firstAvailableDate": array["firstAvailableDate"],
                             "lastAvailableDate": array["lastAvailableDate"]})
            self.reply(200, {list_name: rows})
        except NotFound as e:
            self.reply(404, {"message": str(e)})
        except BadRequest as e:
            self.reply(400, {"message": str(e)})

    def do_GET(self):
        self.handle_any("GET")

    def do_POST(self):
        self.handle_any("POST")


def main():
    here = os.path.dirname(os.path.realpath(__file__))
    parser = argparse.ArgumentParser(description="Unisphere stand-in")
    parser.add_argument("--port", type=int, default=0)
    parser.add_argument("--data", default=os.path.join(here, "..", "arrays.json"))
    args = parser.parse_args()
    with open(args.data) as f:
        data = json.load(f)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.data = data
    print("listening on port %d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    sys.exit(main())
