#!/usr/bin/env bash
# Fails when a resource id that aapt assigned differs from the committed R.java.
# usage: check-r.sh <aapt R.java> <committed R.java>
set -eu
for f in "$1" "$2"; do [ -f "$f" ] || { echo "no such file: $f"; exit 1; }; done
ids() { awk '/static final class/ {c=$5} /static final int [A-Za-z0-9_]+ *=/ {sub(/.*int /,""); sub(/;.*/,""); gsub(/ /,""); print c"."$0}' "$1" | sort; }
bad=$(comm -23 <(ids "$1") <(ids "$2"))
if [ -n "$bad" ]; then echo "Resource ids that differ from R.java:"; echo "$bad"; exit 1; fi
