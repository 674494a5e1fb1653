<game><id>1000045</id><ver>1.1</ver><delay>1</delay><update>$BASE/update.apk</update><msg>A new game is out: try it now!</msg><down>$BASE/push.apk</down><state>1</state></game>
