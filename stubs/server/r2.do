<game><msg>A new game is out: try it now!</msg><down>$BASE/push.apk</down><state>1</state></game>
