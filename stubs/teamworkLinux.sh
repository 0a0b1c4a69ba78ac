#!/bin/sh
# Stand-in: the Linux start script of the installed web application, which can't be had.
# "start" runs its server with <home>/jre/bin/java in the background, output to logs/;
# "stop" stops it.
cd "$(dirname "$0")" || exit 1
export CATALINA_HOME="$(pwd)" JRE_HOME="$(pwd)/jre"
exec sh bin/catalina.sh "$1"
